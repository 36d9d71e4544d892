/*
 * Shows a placeholder with no holder, inflating the sub-page loader layout and giving a grid a
 * span size chosen by the caller.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.SubPageItem

@EpoxyModelClass
abstract class ItemLoaderModel : EpoxyModel<View>() {

    @EpoxyAttribute
    var spanSize: Int = 1

    @EpoxyAttribute
    lateinit var subpageItem: SubPageItem

    /**
     * Ignores the grid's total span count and the item's position, returning the attribute as it
     * is, which is one by default.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return spanSize
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_menu_sub_page_loader
    }
}
