/*
 * Latitude/longitude pair; because every parameter has a default, Kotlin also generates a
 * no-argument JVM constructor.
 */
package com.midarex.foodak2020.models.settings

data class LocationFirebase(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
