package com.midarex.foodak2020.ui.order

import androidx.paging.PagedList

import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.AsyncState.Init

/**
 * State read by OrdersController: a Boolean load state whose Loaded value marks emptiness,
 * in-progress orders, and the paged previous orders, null until set.
 */
data class OrdersState(
    val ordersState: AsyncState<Boolean> = Init,
    val currentOrders: List<OrderDetails> = arrayListOf(),
    val previousOrders: PagedList<OrderDetails>? = null
)
