/*
 * Holds the asynchronous state of one order item, starting at Init.
 */
package com.midarex.foodak2020.ui.customize

import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.AsyncState

data class SetValuesState(
        val state: AsyncState<OrderItem> = AsyncState.Init
)
