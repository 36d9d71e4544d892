/*
 * Receives taps from the order list for opening, filtering, posting, repeating an order and
 * viewing its progress.
 */
package com.midarex.foodak2020.ui.order

import com.midarex.foodak2020.models.order.OrderDetails

interface OrderClickListener {

    fun onItemClick(item: OrderDetails)

    fun onFilterClick()

    fun onPostItClick(item: OrderDetails)

    fun onRepeatOrderClick(item: OrderDetails)

    fun onViewProgressClick(item: OrderDetails)
}
