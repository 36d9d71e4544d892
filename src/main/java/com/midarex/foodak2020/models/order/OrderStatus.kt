/*
 * Order lifecycle states; Moshi maps each constant to and from the lowercase JSON string in its
 * annotation.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

enum class OrderStatus {
    @Json(name = "unpaid")
    UNPAID,
    @Json(name = "ordered")
    ORDERED,
    @Json(name = "canceled")
    CANCELED,
    @Json(name = "accepted")
    ACCEPTED,
    @Json(name = "preparing")
    PREPARING,
    @Json(name = "ready")
    READY,
    @Json(name = "delivered")
    DELIVERED
}
