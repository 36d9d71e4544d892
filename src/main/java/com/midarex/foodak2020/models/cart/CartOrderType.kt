/*
 * Lists the two order types, which Moshi writes as lowercase strings.
 */
package com.midarex.foodak2020.models.cart

import com.squareup.moshi.Json

enum class CartOrderType {
    @Json(name = "delivery") DELIVERY,
    @Json(name = "takeaway") TAKEAWAY
}
