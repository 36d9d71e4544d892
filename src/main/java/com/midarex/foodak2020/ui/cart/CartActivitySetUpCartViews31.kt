/*
 * When invoked, it clears the cart through the cart activity's cartViewModel.
 */
package com.midarex.foodak2020.ui.cart

internal class CartActivitySetUpCartViews31(private val cartActivity: CartActivity) : () -> Unit {
    override fun invoke() {
        cartActivity.cartViewModel.clearCart()
    }
}
