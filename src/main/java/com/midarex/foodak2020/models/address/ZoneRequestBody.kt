package com.midarex.foodak2020.models.address

/**
 * Request body carrying the coordinates to look up a zone for.
 */
data class ZoneRequestBody(
    val lat: Double? = null,
    val lng: Double? = null
)
