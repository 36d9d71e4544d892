/*
 * Holds a FlexibleAdapter list of any flexible items for orders, and carries a listener through
 * which item views report taps on orders and on the filter.
 */
package com.midarex.foodak2020.ui.order

import com.midarex.foodak2020.models.order.OrderDetails

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

class OrderListAdapter (
    val listener: OrderClickListener,
    items: List<AbstractFlexibleItem<*>> = mutableListOf()
) : FlexibleAdapter<AbstractFlexibleItem<*>>(items){

    interface OrderClickListener{
        fun onItemClick(item: OrderDetails)
        fun onRepeatOrderClick(item: OrderDetails)
        fun onViewProgressClick(item: OrderDetails)
        fun onPostItClick(item: OrderDetails)
        /**
         * Takes no order argument, unlike the other callbacks.
         */
        fun onFilterClick()
    }
}
