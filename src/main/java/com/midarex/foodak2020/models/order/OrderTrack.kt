/*
 * Minimal tracking snapshot of an order: its status, its type and whether a payment callback
 * arrived, all nullable.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

data class OrderTrack(
    val id: Long = 0,
    val status: OrderStatus? = null,
    val type: OrderType? = null,
    @Json(name = "payment_callback_received")
    val paymentCallbackReceived: Boolean? = null
)
