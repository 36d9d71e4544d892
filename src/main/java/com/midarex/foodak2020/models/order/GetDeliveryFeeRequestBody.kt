/*
 * Moshi request body with a branch id and an optional total_price field.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

data class GetDeliveryFeeRequestBody(
        val branch: Long = 0,
        @Json(name = "total_price")val totalPrice: Double? = null
)
