/*
 * Passes each suggested menu item that the adapter reports to the cart activity's
 * onSuggestedAddItemClicked.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.brand.MenuItem

internal class CartActivitySuggestedItemsListAdapter1(private val cartActivity: CartActivity) : (MenuItem) -> Unit {
    override fun invoke(menuItem: MenuItem) {
        cartActivity.onSuggestedAddItemClicked(menuItem)
    }
}
