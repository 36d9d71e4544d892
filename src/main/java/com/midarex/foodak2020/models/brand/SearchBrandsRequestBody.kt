/*
 * Holds brand search criteria for Moshi; annotated fields map to snake_case JSON keys, and unset
 * filters default to null.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

data class SearchBrandsRequestBody(
    val query: String = "",
    val cuisines: String? = null,
    @Json(name = "cuisines_en")
    val cuisinesEn: String? = null,
    @Json(name = "cuisines_ar")
    val cuisinesAr: String? = null,
    val tags: String? = null,
    @Json(name = "zone_id")
    val zoneId: Long? = null
)
