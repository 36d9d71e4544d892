package com.midarex.foodak2020.ui.restaurant.premium

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog

class BrandDetailsActivityOnAddToCartClick1(private val removeItem: Boolean, private val activity: BrandDetailsActivity, private val item: MenuItem, private val cartItem: OrderItem) : () -> Unit {
    override fun invoke() {
        // When removeItem is true the cart line cartItem is taken out of the cart. Otherwise the
        // customize dialog opens prefilled from cartItem.
        if (removeItem) {
            activity.cartViewModel.removeItem(cartItem)

        } else {
            ItemDetailsAndCustomizeDialog.newInstance(activity.currentBrandId, activity.currentBranchId, item, activity.currentCashback, cartItem, true).show(activity.supportFragmentManager, "ItemDetailsAndCustomizeDialog")
        }
    }
}
