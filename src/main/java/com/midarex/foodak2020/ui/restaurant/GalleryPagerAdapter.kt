/*
 * FlexibleAdapter for gallery pages, built from a list of flexible items that defaults to empty.
 * It adds no behaviour of its own beyond holding a listener for add-to-cart, customize and
 * show-more clicks.
 */
package com.midarex.foodak2020.ui.restaurant

import com.midarex.foodak2020.models.brand.MenuItem

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class GalleryPagerAdapter(
    val listener: MenuItemClickListener,
    private val items: List<AbstractFlexibleItem<*>> = arrayListOf()
) : FlexibleAdapter<AbstractFlexibleItem<*>>(items) {

    interface MenuItemClickListener {
        fun onAddToCartClick(item: MenuItem)
        fun onCustomizeClick(item: MenuItem)
        fun onShowMoreClick(item: MenuItem)
    }


}
