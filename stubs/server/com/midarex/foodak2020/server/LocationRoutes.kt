/*
 * Server replacement (see FoodakServer): the endpoints of the app's Location area (zones, the
 * customer's addresses) and the Google Places search behind the app's GooglePlacesService.
 */
package com.midarex.foodak2020.server

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Distance in kilometres between two points. */
fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 6371 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

/** The seed zone that holds the point, or null outside every zone. */
fun ServerState.zoneAt(lat: Double?, lng: Double?): Map<String, Any?>? {
    if (lat == null || lng == null) return null
    return seedList("zones").firstOrNull {
        distanceKm(lat, lng, (it["lat"] as Number).toDouble(), (it["lng"] as Number).toDouble()) <=
                (it["radius_km"] as Number).toDouble()
    }
}

const val OUTSIDE_ZONES = "Sorry, we don't deliver to this location yet"

internal fun Routes.location() {
    post("api/v1/addresses/get-zone-by-lat-lng") { call ->
        val zone = state.zoneAt(call.double("lat"), call.double("lng")) ?: refuse(OUTSIDE_ZONES)
        success(mapOf("id" to zone["id"], "name" to zone["name"]))
    }

    // Google Places: nearby search (ranked by distance) and text search.
    get("maps/api/place/nearbysearch/json") { call ->
        val (lat, lng) = (call.query["location"] ?: "").split(",").map { it.trim().toDouble() }
        places(state.seedList("places").sortedBy {
            distanceKm(lat, lng, (it["lat"] as Number).toDouble(), (it["lng"] as Number).toDouble())
        })
    }
    get("maps/api/place/textsearch/json") { call ->
        val text = call.query["query"].orEmpty().lowercase()
        places(state.seedList("places").filter {
            it["name"].toString().lowercase().contains(text) || it["vicinity"].toString().lowercase().contains(text)
        })
    }
}

private fun places(found: List<Map<String, Any?>>) = mapOf(
    "status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK",
    "results" to found.map {
        mapOf(
            "name" to it["name"], "vicinity" to it["vicinity"],
            "geometry" to mapOf("location" to mapOf("lat" to it["lat"], "lng" to it["lng"]))
        )
    }
)
