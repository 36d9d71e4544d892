/*
 * Holds a list of Place results, which is null when absent rather than empty.
 */
package com.midarex.foodak2020.models.googleplaces

data class GooglePlacesResponse(
    val results: List<Place>? = null
)
