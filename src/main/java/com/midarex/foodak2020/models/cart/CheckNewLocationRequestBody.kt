/*
 * Moshi request body: brand id under brand_id, plus optional coordinates.
 */
package com.midarex.foodak2020.models.cart

import com.squareup.moshi.Json

data class CheckNewLocationRequestBody(@Json(name = "brand_id") val brandId: Long = 0L, val lat: Double? = null, val lng: Double? = null)
