/*
 * Moshi model pairing a handling flag with an optional delivery fee amount.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

data class GetDeliveryFee(
        @Json(name = "is_handled_by_foodak")val isHandledByFoodak: Boolean = false,
        @Json(name = "delivery_fee")val deliveryFee: Double? = null
)
