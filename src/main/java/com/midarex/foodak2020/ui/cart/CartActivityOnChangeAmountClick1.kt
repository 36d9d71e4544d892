/*
 * Wraps a view holder as a function value: each new amount goes straight to the holder's
 * updateQuantity.
 */
package com.midarex.foodak2020.ui.cart

internal class CartActivityOnChangeAmountClick1(private val holder: CartItemsListAdapter.ViewHolder) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        holder.updateQuantity(amount)
    }
}
