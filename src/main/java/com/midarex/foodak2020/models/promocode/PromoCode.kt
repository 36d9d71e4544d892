/*
 * Parcelable promo code read from JSON, where the Json annotations map snake_case keys onto these
 * camelCase properties and defaults fill in absent ones.
 */
package com.midarex.foodak2020.models.promocode

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class PromoCode(
        val id: Long = 0L,
        @Json(name = "promo_code_type") val promoCodeType: String = "",
        @Json(name = "promo_code_id") val promoCodeId: String = "",
        @Json(name = "promo_code_description") val promoCodeDescription: String? = "",
        @Json(name = "promo_code_value") val promoCodeValue: Double = 0.0,
        @Json(name = "target_all_brands") val targetAllBrands: Boolean? = null,
        @Json(name = "promo_code_active_min_range") val promoCodeActiveMinRange: Double? = null,
        @Json(name = "promo_code_active_max_range") val promoCodeActiveMaxRange: Double? = null
) : Parcelable
