/*
 * Menu list adapter that also keeps a copy of the cart lines so rows can show cart state.
 * setCartItems replaces that copy, redraws the whole list only if the line count or the total
 * quantity changed, then refreshes the one holder registered through setHolder.
 */
package com.midarex.foodak2020.ui.restaurant

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.MenuItemViewHolder
import com.midarex.foodak2020.models.cart.OrderItem

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class RestaurantListAdapter(
    val listener: MenuItemClickListener,
    items: List<AbstractFlexibleItem<*>> = arrayListOf()
) : FlexibleAdapter<AbstractFlexibleItem<*>>(items) {
    private val cartItems = arrayListOf<OrderItem>()

    /**
     * Returns the internal list itself, so callers see later replacements made by setCartItems.
     */
    fun getCartItems(): List<OrderItem> {
        return cartItems
    }

    fun setCartItems(cartItems: List<OrderItem>) {
        val previousSize = this.cartItems.size
        // Example: quantities 2 and 1 merged into a single line of 3 keep the total at 3 but drop
        // the size from 2 to 1, so the list still redraws.
        val previousCount = this.cartItems.sumBy { orderItem -> orderItem.quantity }
        val newCount = cartItems.sumBy { orderItem -> orderItem.quantity }
        this.cartItems.clear()
        this.cartItems.addAll(cartItems)
        // Redraw the whole list only when the number of cart lines or total quantity changed
        if (previousSize != cartItems.size || previousCount != newCount)
            notifyDataSetChanged()
        // Runs on every call, even when no redraw happened.
        currentHolder?.handleAddToCartViews()

    }

    var currentHolder: MenuItemViewHolder? = null
    fun setHolder(holder: MenuItemViewHolder) {
        this.currentHolder = holder
    }

    interface MenuItemClickListener {
        fun onAddToCartClick(
            menuItem: MenuItem,
            itemViewHolder: MenuItemViewHolder,
            quantity: Int,
            cartItem: OrderItem?
        )

        fun onCustomizeClick(menuItem: MenuItem, boolean: Boolean)
        fun onBoxCustomizeClick(menuItem: MenuItem, boolean: Boolean)
        fun onShowMoreClick(menuItem: MenuItem)
    }


}
