/*
 * Server replacement (see FoodakServer): the endpoints of the app's Restaurants area: a brand's
 * page (the brand with the branch that serves the customer, and its menu), an item's details, the
 * customer's favourite brands, the cuisines and the search of restaurants and dishes (the app's
 * Algolia proxy), over seed/brands.json.
 *
 * seed/brands.json is the catalogue, in the app's own JSON shapes (models.brand.Brand, Branch,
 * MenuCategory, MenuItem, ...): each brand as the app reads it, plus "branches" (Branch records,
 * each with its "menu"), "cuisines" ([{id, name, name_ar}]: what cuisines/english lists and the search
 * filters by) and "tags" (names of the app's filters_tags). Brands, branches, categories and dishes
 * carry "name_ar", which the search answers in its *_ar fields. A branch is in the seed zone that holds
 * its lat/lng; it delivers there unless its type is TAKEAWAY or NONE.
 */
package com.midarex.foodak2020.server

/** The area's own records: each customer's favourite brands, in the order they were added. */
class RestaurantsState {
    val favourites = mutableMapOf<Long, LinkedHashSet<Long>>()
}

private fun ServerState.restaurantsState() = area("restaurants") { RestaurantsState() }

/** The message the app's brand screens look for to say that the brand doesn't operate. */
private const val NO_BRAND = "no_brand_available"
private const val BRAND_NOT_AVAILABLE = "This restaurant is not available"
private const val ITEM_NOT_AVAILABLE = "This item is not available"

private fun Any?.asLong(): Long? = (this as? Number)?.toLong() ?: this?.toString()?.toLongOrNull()

private fun Any?.asDouble(): Double? = (this as? Number)?.toDouble() ?: this?.toString()?.toDoubleOrNull()

@Suppress("UNCHECKED_CAST")
private fun Any?.maps(): List<Map<String, Any?>> = (this as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()

private fun ServerState.brand(id: Long?): Map<String, Any?>? = seedList("brands").firstOrNull { it["id"].asLong() == id }

private fun Map<String, Any?>.branches(): List<Map<String, Any?>> = this["branches"].maps()

private fun Map<String, Any?>.menuItems(): List<Map<String, Any?>> = this["menu"].maps().flatMap { it["items"].maps() }

private fun ServerState.zoneIdOf(branch: Map<String, Any?>): Long? =
    zoneAt(branch["lat"].asDouble(), branch["lng"].asDouble())?.get("id").asLong()

private fun deliveryBranch(branch: Map<String, Any?>) = branch["type"] == "DELIVERY" || branch["type"] == "DELIVERY_AND_TAKEAWAY"

/** Where the app says the customer is: its x-lat / x-lng headers. */
private fun Call.point(): Pair<Double, Double>? {
    val lat = header("x-lat")?.toDoubleOrNull() ?: return null
    val lng = header("x-lng")?.toDoubleOrNull() ?: return null
    return lat to lng
}

/** Whether the branch delivers to where the customer is: a delivering branch of the same zone. */
private fun ServerState.deliversTo(branch: Map<String, Any?>, call: Call): Boolean {
    val zone = zoneAt(call.point()?.first, call.point()?.second)?.get("id").asLong() ?: return false
    return deliveryBranch(branch) && zoneIdOf(branch) == zone
}

/** The branch that serves the customer: one delivering to them, else the nearest, else the first. */
private fun ServerState.servingBranch(brand: Map<String, Any?>, call: Call): Map<String, Any?>? {
    val branches = brand.branches()
    val point = call.point()
    return branches.firstOrNull { deliversTo(it, call) }
        ?: point?.let { (lat, lng) ->
            branches.minByOrNull { distanceKm(lat, lng, it["lat"].asDouble() ?: 0.0, it["lng"].asDouble() ?: 0.0) }
        }
        ?: branches.firstOrNull()
}

private fun ServerState.isFavourite(brandId: Long?, call: Call): Boolean =
    call.customer?.let { restaurantsState().favourites[it.id]?.contains(brandId) } == true

/** The brand as the app's models.brand.Brand reads it, with the branch as its nearest_branch. */
private fun ServerState.brandJson(brand: Map<String, Any?>, branch: Map<String, Any?>?, call: Call, withMenu: Boolean) =
    brand.filterKeys { it !in setOf("branches", "cuisines", "tags") } + mapOf(
        "nearest_branch" to if (withMenu) branch else branch?.minus("menu"),
        "delivery_zone_matchable" to (branch != null && deliversTo(branch, call)),
        "is_favorite" to isFavourite(brand["id"].asLong(), call)
    )

private fun words(text: String?) = text.orEmpty().trim().lowercase()

private fun Map<String, Any?>.cuisineNames(field: String = "name"): List<String> = this["cuisines"].maps().map { it[field].toString() }

/**
 * The brands the search finds with the branch serving the zone the app sends (any branch without
 * one), narrowed by the cuisine ids (cuisines / cuisines_en / cuisines_ar, joined with ",") and, when
 * withTag, by the tag.
 */
private fun ServerState.searched(call: Call, withTag: Boolean): List<Pair<Map<String, Any?>, Map<String, Any?>>> {
    val zone = call.long("zone_id")
    val cuisineIds = listOf("cuisines", "cuisines_en", "cuisines_ar").mapNotNull { call.string(it) }
        .flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    val tag = words(call.string("tags"))
    return seedList("brands").mapNotNull { brand ->
        val branch = brand.branches().firstOrNull { zone == null || zoneIdOf(it) == zone } ?: return@mapNotNull null
        brand to branch
    }.filter { (brand, _) ->
        (cuisineIds.isEmpty() || brand["cuisines"].maps().any { it["id"].toString() in cuisineIds }) &&
                (!withTag || tag.isEmpty() || (brand["tags"] as? List<*>).orEmpty().any { words(it?.toString()) == tag })
    }
}

/** A found restaurant as the app's models.brand.SearchBrandItem reads it. */
private fun restaurantHit(brand: Map<String, Any?>, branch: Map<String, Any?>): Map<String, Any?> = mapOf(
    "object_id" to "brand-${brand["id"]}", "brand_id" to brand["id"], "branch_id" to branch["id"],
    "brand_name_en" to brand["name_en"], "brand_name_ar" to (brand["name_ar"] ?: brand["name_en"]),
    "restaurant_name_en" to branch["name"], "restaurant_name_ar" to branch["name_ar"], "restaurant_logo" to brand["logo"],
    "restaurant_delivery_time" to branch["delivery_time"].asDouble(),
    "restaurant_cuisines_en" to brand.cuisineNames(), "restaurant_cuisines_ar" to brand.cuisineNames("name_ar"),
    "active" to true, "is_premium" to (brand["is_premium"] == true), "status" to branch["status_on_app"]
)

internal fun Routes.restaurants() {
    // A brand's page: the branch asked for, else the one serving the customer, with its menu.
    get("api/v1/brands/find-nearest-by-id/{id}") { call ->
        val brand = state.brand(call.pathLong("id")) ?: refuse(NO_BRAND)
        val branchId = call.query["branch_id"]?.toLongOrNull()
        val branch = (if (branchId != null) brand.branches().firstOrNull { it["id"].asLong() == branchId }
        else state.servingBranch(brand, call)) ?: refuse(NO_BRAND)
        success(state.brandJson(brand, branch, call, withMenu = true))
    }

    // The brands listing: the customer's favourites with favorite=true, else every brand.
    get("api/v1/brands") { call ->
        val ids = if (call.query["favorite"] == "true") state.restaurantsState().favourites[call.requireCustomer().id].orEmpty().toList()
        else state.seedList("brands").mapNotNull { it["id"].asLong() }
        val brands = ids.mapNotNull { state.brand(it) }.map { state.brandJson(it, state.servingBranch(it, call), call, withMenu = false) }
        success(page(brands, call))
    }

    post("api/v1/favorites") { call ->
        val customer = call.requireCustomer()
        val brandId = state.brand(call.long("brand_id"))?.get("id").asLong() ?: refuse(BRAND_NOT_AVAILABLE)
        state.restaurantsState().favourites.getOrPut(customer.id) { LinkedHashSet() } += brandId
        success(null)
    }

    delete("api/v1/favorites/delete/{id}") { call ->
        val customer = call.requireCustomer()
        state.restaurantsState().favourites[customer.id]?.remove(call.pathLong("id"))
        success(null)
    }

    // An item of a branch's menu, with its options, extras, ingredients and box.
    get("api/v1/items/details/{itemId}/{branchId}") { call ->
        val branch = state.seedList("brands").flatMap { it.branches() }.firstOrNull { it["id"].asLong() == call.pathLong("branchId") }
            ?: refuse(ITEM_NOT_AVAILABLE)
        success(branch.menuItems().firstOrNull { it["id"].asLong() == call.pathLong("itemId") } ?: refuse(ITEM_NOT_AVAILABLE))
    }

    get("api/v1/cuisines/english") { _ ->
        val cuisines = state.seedList("brands").flatMap { it["cuisines"].maps() }.distinctBy { it["id"].toString() }
            .sortedBy { it["name"].toString() }.map { mapOf("id" to it["id"].toString(), "name" to it["name"]) }
        success(mapOf("items" to cuisines))
    }

    // Restaurants whose name or cuisine holds the text, with the cuisine and tag filters.
    post("api/v1/algolia/search-restaurants") { call ->
        val text = words(call.string("query"))
        val found = state.searched(call, withTag = true).filter { (brand, _) ->
            text.isEmpty() || words(brand["name"]?.toString()).contains(text) || words(brand["name_ar"]?.toString()).contains(text) || brand.cuisineNames().any { words(it).contains(text) }
        }
        success(mapOf("items" to found.map { (brand, branch) -> restaurantHit(brand, branch) }))
    }

    // Dishes whose name or description holds the text, of the restaurants the cuisine filter keeps.
    post("api/v1/algolia/search-items") { call ->
        val text = words(call.string("query"))
        val found = state.searched(call, withTag = false).flatMap { (brand, branch) ->
            branch["menu"].maps().flatMap { category -> category["items"].maps().map { Triple(category, it, brand to branch) } }
        }.filter { (_, item, _) ->
            text.isEmpty() || words(item["name"]?.toString()).contains(text) || words(item["name_ar"]?.toString()).contains(text) || words(item["description"]?.toString()).contains(text)
        }
        success(mapOf("items" to found.map { (category, item, brandBranch) ->
            restaurantHit(brandBranch.first, brandBranch.second) + mapOf(
                "object_id" to "item-${item["id"]}", "item_id" to item["id"], "item_image" to item["image"],
                "item_name_en" to item["name"], "item_name_ar" to item["name_ar"], "item_price" to item["price"],
                "menu_category_en" to category["name"], "menu_category_ar" to category["name_ar"], "menu_category_id" to category["id"]
            )
        }))
    }
}
