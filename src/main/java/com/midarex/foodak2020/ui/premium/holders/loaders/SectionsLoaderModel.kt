/*
 * Inflates the sections loader layout as a bare Epoxy model, with nothing to bind.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.midarex.foodak2020.R

/**
 * Static placeholder standing in for all landing-page sections until their list arrives.
 */
@EpoxyModelClass
abstract class SectionsLoaderModel : EpoxyModel<View>() {

    @EpoxyAttribute
    var spanSize: Int = 1

    /**
     * Returns the attribute whatever the grid's total, so a spanSize equal to the column count
     * makes the placeholder full width; the default takes one column.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return spanSize
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_sections_loader
    }
}
