/*
 * Holds the load state of an order's tracking data, starting at Init.
 */
package com.midarex.foodak2020.ui.order

import com.midarex.foodak2020.models.order.OrderTrack
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.AsyncState.Init

data class OrderTrackState(
    val state: AsyncState<OrderTrack> = Init
)
