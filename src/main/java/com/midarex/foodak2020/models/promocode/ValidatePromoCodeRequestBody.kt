/*
 * Promo code validation request payload; Moshi @Json maps each nullable field to its snake_case
 * JSON key.
 */
package com.midarex.foodak2020.models.promocode

import com.squareup.moshi.Json

data class ValidatePromoCodeRequestBody(
    @Json(name = "brand_id")
    val brandId: Long? = null,
    @Json(name = "promo_code_id")
    val promoCodeId: String? = null,
    @Json(name = "total_amount")
    val totalAmount: Double? = null
)
