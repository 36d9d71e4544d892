/*
 * Holds the checkout request's async state, which starts at Init.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.AsyncState

data class CheckoutState(
    val state: AsyncState<OrderDetails> = AsyncState.Init
)
