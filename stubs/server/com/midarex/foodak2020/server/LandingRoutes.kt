/*
 * Server replacement (see FoodakServer): the endpoints of the app's Landing area: the announcement,
 * the food landing page and its sections, the restaurants listing, the items sub-pages, cashbacks
 * and the premium landing pages. The catalogue is seed/landing.json (sections and their entries,
 * which name brands by id) over seed/brands.json (brands with their branches and menus, kept by
 * the Restaurants area: a brand is listed in a zone where one of its branches is, by zone_id /
 * zone_ids or by its lat/lng; menu items are the "items" of the categories of its branch's or its
 * own "menu").
 */
package com.midarex.foodak2020.server

/** Order statuses of an order still under way (the app's models.order.OrderStatus). */
private val IN_PROGRESS = setOf("ordered", "accepted", "preparing", "ready")

/** Premium landing-page types of the Retail tab (the app's PremiumLandingPageType). */
private val RETAIL_TYPES = setOf(5L, 6L, 7L, 8L, 10L)

/** The app's FilterType.PREMIUM: the listing of premium brands. */
private const val PREMIUM_FILTER = 3L

@Suppress("UNCHECKED_CAST")
private fun ServerState.landing(key: String): List<Map<String, Any?>> =
    ((seed("landing") as Map<String, Any?>)[key] as? List<Map<String, Any?>>).orEmpty()

private fun Any?.asLong(): Long? = (this as? Number)?.toLong() ?: this?.toString()?.toLongOrNull()

private fun Any?.asDouble(): Double? = (this as? Number)?.toDouble() ?: this?.toString()?.toDoubleOrNull()

@Suppress("UNCHECKED_CAST")
private fun Any?.maps(): List<Map<String, Any?>> = (this as? List<Map<String, Any?>>).orEmpty()

private fun Map<String, Any?>.ids(key: String): List<Long> = (this[key] as? List<*>).orEmpty().mapNotNull { it.asLong() }

/** Active entries in their sequence, without the server's own keys. */
private fun List<Map<String, Any?>>.shown(): List<Map<String, Any?>> =
    filter { it["active"] == true }.sortedBy { it["sequence"].asLong() ?: 0L }

private fun Map<String, Any?>.withoutServerKeys(): Map<String, Any?> =
    filterKeys { it !in setOf("brand_ids", "filters", "premium", "retail") }

/** A whole list as one models.base.BaseListBody page. */
private fun whole(items: List<Any?>) =
    mapOf("items" to items, "total_elements" to items.size, "size" to items.size, "number" to 1)

/** The zone of the point the app sends in its x-lat / x-lng headers; null outside every zone. */
private fun Routes.zoneOf(call: Call): Map<String, Any?>? =
    state.zoneAt(call.header("x-lat").asDouble(), call.header("x-lng").asDouble())

/** The brand's branch in the zone, or null when none is there. */
private fun ServerState.branchIn(brand: Map<String, Any?>, zone: Map<String, Any?>?): Map<String, Any?>? {
    val zoneId = zone?.get("id").asLong() ?: return null
    return brand["branches"].maps().firstOrNull { branch ->
        branch["zone_id"].asLong() == zoneId || zoneId in branch.ids("zone_ids") ||
                zoneAt(branch["lat"].asDouble(), branch["lng"].asDouble())?.get("id").asLong() == zoneId
    }
}

/** A seed brand delivering to the zone, with the branch that serves it there. */
private class ZoneBrand(val brand: Map<String, Any?>, val branch: Map<String, Any?>) {
    val id: Long get() = brand["id"].asLong() ?: 0L

    /** The brand as the app's models.brand.Brand reads it. */
    fun toJson(): Map<String, Any?> = brand.filterKeys { it != "branches" && it != "menu" } + mapOf(
        "nearest_branch" to branch.filterKeys { it != "menu" },
        "delivery_zone_matchable" to true
    )

    /** The menu items of the branch (or of the brand) as the app's SubPageItem reads them. */
    fun items(): List<Map<String, Any?>> = (branch["menu"] ?: brand["menu"]).maps()
        .flatMap { it["items"].maps() }
        .map {
            mapOf(
                "id" to it["id"], "name" to it["name"], "description" to it["description"],
                "image" to it["image"], "price" to it["price"], "star" to (it["star"] == true),
                "brand_id" to id, "brand_name" to brand["name"], "brand_image" to brand["logo"],
                "branch_id" to branch["id"]
            )
        }
}

private fun Routes.zoneBrands(call: Call): List<ZoneBrand> {
    val zone = zoneOf(call)
    return state.seedList("brands").mapNotNull { brand -> state.branchIn(brand, zone)?.let { ZoneBrand(brand, it) } }
}

/** The brands of the zone among the ids, in the order of the ids. */
private fun List<ZoneBrand>.among(ids: List<Long>): List<ZoneBrand> = ids.mapNotNull { id -> firstOrNull { it.id == id } }

/** The landing-page section of a type (LandingPageSection / PremiumLandingPageSection). */
private fun ServerState.section(key: String, type: Long): Map<String, Any?>? =
    landing(key).firstOrNull { it["id"].asLong() == type }

/** Entries that name brands: those with a brand of the zone, with their landing page. */
private fun Routes.brandSections(call: Call, key: String, type: Long): List<Map<String, Any?>> {
    val brands = zoneBrands(call)
    val page = state.section("sections", type)
    return state.landing(key).shown().filter { brands.among(it.ids("brand_ids")).isNotEmpty() }
        .map { it.withoutServerKeys() + ("landing_page" to page) }
}

/** Entries for one brand (BrandCard, VideoSpotlight, ImageSpotlight), with the brand's fields. */
private fun brandCard(entry: Map<String, Any?>, brand: ZoneBrand, page: Map<String, Any?>?): Map<String, Any?> =
    mapOf("name" to brand.brand["name"], "name_en" to brand.brand["name_en"]) + entry.withoutServerKeys() + mapOf(
        "brand_id" to brand.id, "brand_name" to brand.brand["name"], "brand_image" to brand.brand["default_picture"],
        "brand_logo" to brand.brand["logo"], "cuisine_name" to brand.brand["cuisine_name"], "landing_page" to page
    )

private fun Routes.brandCards(call: Call, entries: List<Map<String, Any?>>, page: Map<String, Any?>?): List<Map<String, Any?>> {
    val brands = zoneBrands(call)
    return entries.shown().mapNotNull { entry ->
        brands.among(listOfNotNull(entry["brand_id"].asLong())).firstOrNull()?.let { brandCard(entry, it, page) }
    }
}

/** The items of the entry's brands in the zone, narrowed by the search text, one page of them. */
private fun Routes.sectionItems(call: Call, entry: Map<String, Any?>?): Map<String, Any?> {
    val text = call.query["query"].orEmpty().trim().lowercase()
    val items = zoneBrands(call).among(entry?.ids("brand_ids").orEmpty()).flatMap { it.items() }.filter {
        text.isEmpty() || it["name"].toString().lowercase().contains(text) ||
                it["description"]?.toString()?.lowercase()?.contains(text) == true
    }.filter { call.query["star"] != "true" || it["star"] == true }
    return success(page(items, call))
}

private fun Routes.entry(key: String, id: Long?): Map<String, Any?>? =
    state.landing(key).firstOrNull { it["id"].asLong() == id && it["active"] == true }

private fun Call.isRetail(): Boolean = query["retail"] == "1"

internal fun Routes.landing() {
    // The banner text, with the caller's orders still under way (the order-tracking button).
    get("api/v1/get-announcement") { call ->
        val customerId = call.customer?.id
        val inProgress = state.orders.filter {
            customerId != null && it["customer_id"].asLong() == customerId && it["status"] in IN_PROGRESS
        }.mapNotNull { it["id"].asLong() }
        @Suppress("UNCHECKED_CAST")
        val announcement = (state.seed("landing") as Map<String, Any?>)["announcement"] as Map<String, Any?>
        success(announcement + ("in_progress_orders" to inProgress))
    }

    get("api/v1/landing-pages/") { _ -> success(whole(state.landing("sections").shown())) }

    get("api/v1/landing-pages/around-the-world") { call -> success(whole(brandSections(call, "around_the_world", 1))) }
    get("api/v1/landing-pages/find-your-appetite") { call -> success(whole(brandSections(call, "find_your_appetite", 2))) }
    get("api/v1/landing-pages/deals-for-you") { call -> success(whole(brandSections(call, "deals_for_you", 11))) }
    get("api/v1/landing-pages/restaurant-banners") { call -> success(whole(brandSections(call, "restaurant_banners", 12))) }
    get("api/v1/landing-pages/filters") { _ ->
        val page = state.section("sections", 3)
        success(whole(state.landing("filters").shown().map { it.withoutServerKeys() + ("landing_page" to page) }))
    }
    for ((path, key, type) in listOf(
        Triple("new-on-foodak", "new_on_foodak", 6L), Triple("premium-brands", "premium_brands", 7L),
        Triple("foodak-exclusive-brands", "foodak_exclusive_brands", 8L), Triple("top-brands", "top_brands", 9L),
        Triple("images-spotlight", "images_spotlight", 5L)
    )) {
        get("api/v1/landing-pages/$path") { call -> success(whole(brandCards(call, state.landing(key), state.section("sections", type)))) }
    }
    // Without a filter: every video; with ?filter=<FilterType>: the videos of that filter.
    get("api/v1/landing-pages/videos-spotlight") { call ->
        val filter = call.query["filter"]?.toLongOrNull()
        val videos = state.landing("videos_spotlight").filter { filter == null || filter in it.ids("filters") }
        success(whole(brandCards(call, videos, state.section("sections", 4))))
    }

    // Cashbacks with a brand in the zone: the food landing's (no flags) or the premium tabs'.
    get("api/v1/cashbacks/by-nearest-brands") { call ->
        val premium = call.query["isPremium"] == "true"
        val retail = call.query["isRetail"] == "true"
        val page = if (premium) state.section("premium_sections", if (retail) 10 else 9) else state.section("sections", 13)
        val brands = zoneBrands(call)
        success(whole(state.landing("cashbacks").shown().filter {
            (it["premium"] == true) == premium && (it["retail"] == true) == retail &&
                    brands.among(it.ids("brand_ids")).isNotEmpty()
        }.map { it.withoutServerKeys() + ("landing_page" to page) }))
    }
    get("api/v1/cashbacks/{id}/brands") { call ->
        val cashback = entry("cashbacks", call.pathLong("id")) ?: throw HttpError(404, "Cashback not found")
        val brands = zoneBrands(call).among(cashback.ids("brand_ids")).map { it.toJson() }
        success(page(brands, call, brands.size.coerceAtLeast(1)))
    }

    // Brands of the zone; filter=<FilterType> (premium: of the tab and the country), a restaurant
    // banner or a search text narrow them; page=<n> pages them.
    get("api/v1/landing-pages/restaurants-listing") { call ->
        val filter = call.query["filter"]?.toLongOrNull()
        val text = call.query["query"].orEmpty().trim().lowercase()
        var brands = zoneBrands(call)
        brands = when (filter) {
            null -> brands.filter { it.brand["is_retail"] != true }
            PREMIUM_FILTER -> brands.filter { it.brand["is_premium"] == true && (it.brand["is_retail"] == true) == call.isRetail() }
            else -> brands.among(entry("filters", filter)?.ids("brand_ids").orEmpty())
        }
        call.query["country"]?.toLongOrNull()?.let { country ->
            brands = brands.among(entry("premium_by_country", country)?.ids("brand_ids").orEmpty())
        }
        call.query["restaurant_banner"]?.toLongOrNull()?.let { banner ->
            brands = brands.among(entry("restaurant_banners", banner)?.ids("brand_ids").orEmpty())
        }
        if (text.isNotEmpty()) brands = brands.filter {
            it.brand["name"].toString().lowercase().contains(text) ||
                    it.brand["cuisine_name"]?.toString()?.lowercase()?.contains(text) == true
        }
        success(page(brands.map { it.toJson() }, call))
    }

    // Items sub-pages: the menu items of the section's brands.
    get("api/v1/landing-pages/around-the-world-items/") { call ->
        sectionItems(call, entry("around_the_world", call.query["cuisine"]?.toLongOrNull()))
    }
    get("api/v1/landing-pages/find-your-appetite-items/") { call ->
        sectionItems(call, entry("find_your_appetite", call.query["appetite"]?.toLongOrNull()))
    }
    get("api/v1/landing-pages/deals-for-you-items/") { call ->
        sectionItems(call, entry("deals_for_you", call.query["deals"]?.toLongOrNull()))
    }
    for ((path, filter) in listOf("breakfast" to 9L, "lunch" to 10L, "dinner" to 11L, "dessert" to 12L, "deals" to 4L)) {
        get("api/v1/landing-pages/$path/") { call -> sectionItems(call, entry("filters", filter)) }
    }

    // Stories are the Fooders Hub area's records (FoodersHubRoutes.kt).
    get("api/v1/landing-pages/stories-listing/") { call -> success(page(state.storiesListing(call), call)) }

    // Premium landing: the sections of the tab (?retail=0|1) and each section's entries.
    get("api/v1/landing-pages-premium/") { call ->
        success(whole(state.landing("premium_sections").shown().filter { (it["id"].asLong() in RETAIL_TYPES) == call.isRetail() }))
    }
    get("api/v1/landing-pages-premium/premium-appetite/") { call ->
        val page = state.section("premium_sections", if (call.isRetail()) 6 else 2)
        success(whole(state.landing("premium_appetites").shown().filter { (it["retail"] == true) == call.isRetail() }
            .map { it.withoutServerKeys() + ("landing_page" to page) }))
    }
    get("api/v1/landing-pages-premium/premium-by-country/") { call ->
        val page = state.section("premium_sections", if (call.isRetail()) 7 else 3)
        success(whole(state.landing("premium_by_country").shown().filter { (it["retail"] == true) == call.isRetail() }
            .map { it.withoutServerKeys() + ("landing_page" to page) }))
    }
    get("api/v1/landing-pages-premium/premium-videos-spotlight/") { call ->
        val videos = state.landing("premium_videos_spotlight").filter { (it["retail"] == true) == call.isRetail() }
        success(whole(brandCards(call, videos, state.section("premium_sections", if (call.isRetail()) 8 else 4))))
    }
    get("api/v1/landing-pages-premium/premium-appetite-items/") { call ->
        val appetite = entry("premium_appetites", call.query["appetite"]?.toLongOrNull())
            ?.takeIf { (it["retail"] == true) == call.isRetail() }
        sectionItems(call, appetite)
    }
}
