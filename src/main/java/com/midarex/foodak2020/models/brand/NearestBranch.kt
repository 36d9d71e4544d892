/*
 * Holds one branch entry as Moshi decodes it from JSON, with the @Json annotations mapping
 * snake_case keys onto camelCase properties. Every property has a default, so the class can be
 * built with no arguments.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

/**
 * Only id is non-nullable; numeric fields default to zero and the others default to null.
 */
data class NearestBranch(
    val id: Long = 0L,
    val location: String? = null,
    val address: String? = null,
    @Json(name = "status_on_app")
    val statusOnApp: String? = null,
    val lat: Double? = 0.0,
    val lng: Double? = 0.0,
    val type: OrderType? = null,
    @Json(name = "delivery_time_from")
    val deliveryTimeFrom: String? = null,
    @Json(name = "delivery_time_to")
    val deliveryTimeTo: String? = null,
    @Json(name = "minimum_charge")
    val minimumCharge: Double? = 0.0,
    @Json(name = "delivery_fees")
    val deliveryFees: Double? = 0.0,
    @Json(name = "delivery_time")
    val deliveryTime: Long? = 0L,
    @Json(name = "opening_hours")
    val openingHours: List<OpeningHours>? = null,
    val distance: Double? = 0.0,
    @Json(name = "brand_name")
    val brandName: String? = null,
    @Json(name = "brand_logo")
    val brandLogo: String? = null,
    @Json(name = "preparation_time")
    val preparationTime: PreparationTime? = null
)
