package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.midarex.foodak2020.R

/**
 * Empty row closing a list, so the floating cart never covers its last items.
 */
@EpoxyModelClass
abstract class SpaceModel : EpoxyModel<View>() {

    @EpoxyAttribute
    var spanSize: Int = 1

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return spanSize
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_space
    }
}
