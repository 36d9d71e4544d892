/*
 * Server replacement (see FoodakServer): the endpoints of the app's Location area (zones, the
 * customer's addresses, whether a brand delivers to a new location) and the Google Places search
 * behind the app's GooglePlacesService.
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
const val ADDRESS_NOT_FOUND = "This address was not found"
const val ADDRESS_NAME_MISSING = "Please give the address a name"
const val ADDRESS_LOCATION_MISSING = "Please set the address on the map"
const val BRAND_NOT_FOUND = "This restaurant was not found"

/** The fields of the app's AddEditAddressRequestBody that an address keeps as sent. */
private val ADDRESS_FIELDS = listOf(
    "nickname", "type", "street", "building", "floor", "office_name", "apartment", "compound", "house",
    "instruction", "location_name", "zone_number"
)

/** The customer's saved address of that id, or a refusal. */
private fun ServerState.addressOf(customer: Customer, id: Long): MutableMap<String, Any?> =
    addresses.firstOrNull { it["id"] == id && it["customer_id"] == customer.id } ?: refuse(ADDRESS_NOT_FOUND)

/** Sets the address from the request body; its zone comes from its point (null outside every zone). */
private fun ServerState.fill(address: MutableMap<String, Any?>, call: Call): MutableMap<String, Any?> {
    if (call.string("nickname").isNullOrBlank()) refuse(ADDRESS_NAME_MISSING)
    val lat = call.double("lat") ?: refuse(ADDRESS_LOCATION_MISSING)
    val lng = call.double("lng") ?: refuse(ADDRESS_LOCATION_MISSING)
    ADDRESS_FIELDS.forEach { address[it] = call.json[it] }
    address["lat"] = lat
    address["lng"] = lng
    address["zone"] = zoneAt(lat, lng)?.let { mapOf("id" to it["id"], "name" to it["name"]) }
    return address
}

/** The address as the app's models.address.Address reads it. */
private fun addressJson(address: Map<String, Any?>) = address - "customer_id"

@Suppress("UNCHECKED_CAST")
private fun branchesOf(brand: Map<String, Any?>): List<Map<String, Any?>> =
    ((brand["branches"] as? List<Map<String, Any?>>).orEmpty() + listOfNotNull(brand["nearest_branch"] as? Map<String, Any?>))
        .distinctBy { it["id"] }

private fun Map<String, Any?>.coordinate(key: String): Double? = (this[key] as? Number)?.toDouble()

internal fun Routes.location() {
    post("api/v1/addresses/get-zone-by-lat-lng") { call ->
        val zone = state.zoneAt(call.double("lat"), call.double("lng")) ?: refuse(OUTSIDE_ZONES)
        success(mapOf("id" to zone["id"], "name" to zone["name"]))
    }

    // The customer's address book (the app reads it in one page).
    get("api/v1/addresses") { call ->
        val customer = call.requireCustomer()
        val mine = state.addresses.filter { it["customer_id"] == customer.id }.map(::addressJson)
        success(page(mine, call, defaultSize = maxOf(mine.size, 1)))
    }
    post("api/v1/addresses") { call ->
        val customer = call.requireCustomer()
        val address = state.fill(mutableMapOf<String, Any?>("id" to state.nextId(), "customer_id" to customer.id), call)
        state.addresses += address
        success(addressJson(address))
    }
    put("api/v1/addresses/edit/{id}") { call ->
        val address = state.addressOf(call.requireCustomer(), call.pathLong("id"))
        success(addressJson(state.fill(address, call)))
    }
    delete("api/v1/addresses/delete/{id}") { call ->
        val address = state.addressOf(call.requireCustomer(), call.pathLong("id"))
        state.addresses.remove(address)
        success(addressJson(address))
    }

    // Whether the brand (of the cart) delivers to a new location: a branch that delivers in the
    // point's zone; otherwise the type of the brand's branch nearest to the point, so that the app
    // keeps a cart that can still be taken away and clears one that can't.
    post("api/v1/brands/find-with-branch-type-by-id") { call ->
        val brand = state.seedList("brands").firstOrNull { (it["id"] as? Number)?.toLong() == call.long("brand_id") }
            ?: refuse(BRAND_NOT_FOUND)
        val lat = call.double("lat")
        val lng = call.double("lng")
        val zone = state.zoneAt(lat, lng)?.get("id")
        val branches = branchesOf(brand)
        val delivering = branches.firstOrNull { branch ->
            branch["type"] in listOf("DELIVERY", "DELIVERY_AND_TAKEAWAY") && zone != null &&
                    (branch["zone_id"] ?: state.zoneAt(branch.coordinate("lat"), branch.coordinate("lng"))?.get("id")) == zone
        }
        val nearest = delivering ?: if (lat == null || lng == null) branches.firstOrNull() else branches.minByOrNull {
            distanceKm(lat, lng, it.coordinate("lat") ?: return@minByOrNull Double.MAX_VALUE, it.coordinate("lng") ?: 0.0)
        }
        success(mapOf("type" to nearest?.get("type"), "delivery_zone_matchable" to (delivering != null)))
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
