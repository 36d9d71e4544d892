/*
 * Holds the load state of one order's details, starting at Init.
 */
package com.midarex.foodak2020.ui.order

import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.AsyncState.Init

data class OrderState(
    val state: AsyncState<OrderDetails> = Init
)
