package com.midarex.foodak2020.models.address

import com.squareup.moshi.Json

/**
 * Request body used to add a new address or edit an existing one.
 */
data class AddEditAddressRequestBody(
    val nickname: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val type: String? = null,
    val street: String? = null,
    val building: String? = null,
    val floor: String? = null,
    @param:Json(name = "office_name")
    val officeName: String? = null,
    val apartment: String? = null,
    val compound: String? = null,
    val house: String? = null,
    val instruction: String? = null,
    @param:Json(name = "location_name")
    val locationName: String? = null,
    @param:Json(name = "zone_number")
    val zoneNumber: String? = null
)
