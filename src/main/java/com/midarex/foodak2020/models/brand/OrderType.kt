/*
 * Lists the order types a branch can offer, and Moshi maps each one to a JSON string of the same
 * name.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

enum class OrderType {
    @Json(name = "DELIVERY")
    DELIVERY,
    @Json(name = "TAKEAWAY")
    TAKEAWAY,
    @Json(name = "DELIVERY_AND_TAKEAWAY")
    DELIVERY_AND_TAKEAWAY,
    @Json(name = "NONE")
    NONE
}
