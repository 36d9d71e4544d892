/*
 * Callbacks for menu item actions. The boolean and nullable cart arguments tell the implementer
 * what cart state applies to the item.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.OrderItem

interface MenuItemClickListener {
    fun onShowMoreClick(item: MenuItem)
    fun onCustomizeClick(item: MenuItem, itemInCart: Boolean)
    fun onBoxCustomizeClick(item: MenuItem, itemInCart: Boolean)
    fun onAddToCartClick(item: MenuItem, removeItem: Boolean, cartItem: OrderItem?)
}
