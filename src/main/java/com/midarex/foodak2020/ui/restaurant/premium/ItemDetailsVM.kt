package com.midarex.foodak2020.ui.restaurant.premium

/**
 * Names the values of the item bundle that the premium brand page hands to the cart
 * (CartViewModel.addToCart): the menu item's id, its category's id and the branch's id.
 */
class ItemDetailsVM {
    companion object {
        const val ORDER_ITEM = "order_item"
        const val MENU_CATEGORY_ID = "menu_category_id"
        const val BRANCH_ID = "branch_id"
    }
}
