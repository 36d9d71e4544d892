/*
 * Result of checking a promo code, with one flag per rejection reason, plus an optional pending
 * amount and the matched code when present.
 */
package com.midarex.foodak2020.models.promocode

import com.squareup.moshi.Json

data class ValidatePromoCode(
    val valid: Boolean,
    @Json(name = "invalid_promo_code") val invalidPromoCode: Boolean,
    @Json(name = "pending_amount") val pendingAmount: Double? = null,
    @Json(name = "invalid_brand") val invalidBrand: Boolean,
    @Json(name = "expired_promo_code") val expiredPromoCode: Boolean,
    @Json(name = "promo_code") val promoCode: PromoCode? = null,
)
