/*
 * Server replacement (see FoodakServer): the endpoints of the app's FoodersHub area (stories of
 * ordered meals, their feeds, likes, views, reports, ordering a story's dishes, fooders and who
 * follows whom).
 */
package com.midarex.foodak2020.server

import java.net.URLConnection
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import okhttp3.mockwebserver.MockResponse

/** The Fooders Hub's own records: `state.foodersHub`. */
class FoodersHubState {
    /** Stories: "id", "customer_id", "order_id", "brand", "branch_id", "image", "video", "caption", "items", "created_at". */
    val stories = mutableListOf<MutableMap<String, Any?>>()

    /** (follower id, followed id). */
    val follows = mutableSetOf<Pair<Long, Long>>()

    /** (customer id, story id) of each like. */
    val likes = mutableSetOf<Pair<Long, Long>>()

    /** (customer id, story id) of each story a customer has watched; a customer counts once. */
    val views = mutableSetOf<Pair<Long, Long>>()

    /** Reports: "story_id", "customer_id", "reason". */
    val reports = mutableListOf<Map<String, Any?>>()

    /** Uploaded photos and videos by file name. */
    val media = mutableMapOf<String, ByteArray>()
}

val ServerState.foodersHub: FoodersHubState get() = area("foodershub") { FoodersHubState() }

const val NOT_A_FOODER = "You are not a fooder yet"
const val STORY_NOT_FOUND = "Story not found"

/** The reasons the app reports a story for. */
private val REPORT_REASONS = listOf("spam", "inappropriate")

private val storyTime: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

@Suppress("UNCHECKED_CAST")
private fun Any?.maps(): List<Map<String, Any?>> = (this as? List<Map<String, Any?>>).orEmpty()

private fun Any?.asMap(): Map<String, Any?> = (this as? Map<*, *>)?.mapKeys { it.key.toString() }.orEmpty()

private fun Any?.asLong(): Long? = (this as? Number)?.toLong() ?: this?.toString()?.toLongOrNull()

private fun storyId(story: Map<String, Any?>) = story["id"].asLong()

private fun Call.requireFooder(): Customer = requireCustomer().takeIf { it.fooder && !it.guest } ?: refuse(NOT_A_FOODER)

private fun ServerState.story(id: Long): MutableMap<String, Any?> =
    foodersHub.stories.firstOrNull { storyId(it) == id } ?: refuse(STORY_NOT_FOUND)

private fun ServerState.storiesOf(customerId: Long) = foodersHub.stories.filter { it["customer_id"] == customerId }

/** The story as the app's StoryDetails reads it, seen by the viewer. */
fun ServerState.storyDetails(story: Map<String, Any?>, viewer: Customer?): Map<String, Any?> {
    val id = storyId(story) ?: 0L
    val owner = customers.firstOrNull { it.id == story["customer_id"] }
    val brand = story["brand"].asMap()
    return mapOf(
        "id" to id, "image_url" to story["image"], "video_url" to story["video"], "caption" to story["caption"],
        "view_count" to foodersHub.views.count { it.second == id },
        "reorder_count" to orders.count { it["story_id"].asLong() == id },
        "approved" to true,
        "viewed" to (viewer != null && (viewer.id to id) in foodersHub.views),
        "liked" to (viewer != null && (viewer.id to id) in foodersHub.likes),
        // the app shows this count beside the like button
        "customer_stories_count" to foodersHub.likes.count { it.second == id },
        "items" to story["items"], "created_at" to story["created_at"], "order" to story["order_id"],
        "brand" to brand["id"], "branch" to story["branch_id"], "customer" to story["customer_id"],
        "brand_name" to brand["name"], "brand_image" to brand["logo"], "cuisine_name" to brand["cuisine_name"],
        "customer_name" to owner?.nickname, "customer_image" to owner?.image,
        "story_link" to "foodak://story?id=$id"
    )
}

/** The fooder with the stories as the app's StoryUser reads it (oldest story first). */
private fun ServerState.storyUser(fooderId: Long, stories: List<Map<String, Any?>>, viewer: Customer?): Map<String, Any?> {
    val fooder = customers.firstOrNull { it.id == fooderId }
    val latest = stories.lastOrNull()
    return mapOf(
        "id" to fooderId, "name" to fooder?.nickname, "image" to fooder?.image,
        "story_image" to latest?.get("image"), "story_video" to latest?.get("video"),
        "stories" to stories.map { mapOf("story" to storyDetails(it, viewer)) }
    )
}

/** The stories that pass the filter, one entry per fooder, the fooder with the newest story first. */
private fun ServerState.storyUsers(viewer: Customer?, keep: (Map<String, Any?>) -> Boolean): List<Map<String, Any?>> =
    foodersHub.stories.filter(keep).groupBy { it["customer_id"].asLong() ?: 0L }.entries
        .sortedByDescending { (_, stories) -> stories.maxOf { storyId(it) ?: 0L } }
        .map { (fooderId, stories) -> storyUser(fooderId, stories, viewer) }

/** The stories of the landing pages and a restaurant's stories tab (?brand, ?branch). */
fun ServerState.storiesListing(call: Call): List<Map<String, Any?>> {
    val brand = call.query["brand"]?.toLongOrNull()
    // the app sends branch 0 for a brand page without a branch (branch ids start at 1)
    val branch = call.query["branch"]?.toLongOrNull()?.takeIf { it != 0L }
    return storyUsers(call.customer) { story ->
        (brand == null || story["brand"].asMap()["id"].asLong() == brand) &&
                (branch == null || story["branch_id"].asLong() == branch)
    }
}

/** What the Fooders Hub adds to a fooder's profile (FoodersProfile), seen by the viewer. */
fun ServerState.fooderStats(fooder: Customer, viewer: Customer?): Map<String, Any?> {
    val follows = foodersHub.follows
    return mapOf(
        "story_count" to storiesOf(fooder.id).size,
        "follower_count" to follows.count { it.second == fooder.id },
        "following_count" to follows.count { it.first == fooder.id },
        "following" to (viewer != null && (viewer.id to fooder.id) in follows),
        "stories" to storiesOf(fooder.id).reversed().map { storyDetails(it, viewer) }
    )
}

/** The fooder's counters after a follow or un-follow (the app's FollowFooderBody). */
private fun ServerState.followBody(fooder: Customer): Map<String, Any?> = mapOf(
    "customer_id" to fooder.id,
    "follower_count" to foodersHub.follows.count { it.second == fooder.id },
    "following_count" to foodersHub.follows.count { it.first == fooder.id }
)

private fun ServerState.fooder(id: Long): Customer =
    customers.firstOrNull { it.id == id && it.fooder && !it.guest } ?: refuse("Fooder not found")

/** The zone of each branch: its own, else the one its point lies in. */
private fun ServerState.branchZone(story: Map<String, Any?>): Any? {
    val branch = catalogueBranch(story["brand"].asMap()["id"].asLong(), story["branch_id"].asLong()) ?: return null
    return branch["zone_id"] ?: zoneAt((branch["lat"] as? Number)?.toDouble(), (branch["lng"] as? Number)?.toDouble())?.get("id")
}

/** The bytes of a file part of a multipart body. */
private fun Call.fileBytes(name: String): Pair<String, ByteArray>? {
    val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) return null
    return request.body.clone().readString(Charsets.ISO_8859_1).split("--$boundary").firstNotNullOfOrNull { part ->
        val headerEnd = part.indexOf("\r\n\r\n")
        val headers = if (headerEnd < 0) "" else part.substring(0, headerEnd)
        if (!headers.contains("name=\"$name\"") || !headers.contains("filename=")) null
        else (Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()) to
                part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

/** Keeps the uploaded file and gives the address the app loads it from. */
private fun Routes.storeMedia(call: Call, part: Pair<String, ByteArray>): String {
    val name = "${state.nextId()}-${part.first.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "media" }}"
    state.foodersHub.media[name] = part.second
    val base = call.request.requestUrl!!.newBuilder().encodedPath("/").query(null).build()
    return "${base}api/v1/story/media/$name"
}

internal fun Routes.foodersHub() {
    // The caller's own stories (body null when there are none).
    get("api/v1/fooders/my-stories") { call ->
        val customer = call.requireCustomer()
        val mine = state.storiesOf(customer.id)
        success(if (mine.isEmpty()) null else state.storyUser(customer.id, mine, customer))
    }

    // Every other fooder's stories; only fooders see this feed.
    get("api/v1/fooders/stories") { call ->
        val fooder = call.requireFooder()
        success(page(state.storyUsers(fooder) { it["customer_id"] != fooder.id }, call))
    }

    get("api/v1/fooders/i-am-following") { call ->
        val customer = call.requireCustomer()
        val followed = state.foodersHub.follows.filter { it.first == customer.id }.map { it.second }
        success(page(state.storyUsers(customer) { it["customer_id"].asLong() in followed }, call))
    }

    // Fooders the caller doesn't follow yet, the newest account first.
    get("api/v1/fooders/new-fooders") { call ->
        val customer = call.requireCustomer()
        val followed = state.foodersHub.follows.filter { it.first == customer.id }.map { it.second }
        val users = state.storyUsers(customer) { it["customer_id"] != customer.id && it["customer_id"].asLong() !in followed }
        success(page(users.sortedByDescending { it["id"].asLong() }, call))
    }

    // Stories from restaurants in the zone the app says the customer is in (x-lat / x-lng).
    get("api/v1/fooders/in-my-zone") { call ->
        val customer = call.requireCustomer()
        val zone = state.zoneAt(call.header("x-lat")?.toDoubleOrNull(), call.header("x-lng")?.toDoubleOrNull())?.get("id")
        val users = if (zone == null) emptyList()
        else state.storyUsers(customer) { it["customer_id"] != customer.id && state.branchZone(it) == zone }
        success(page(users, call))
    }

    // Fooders by name (?query), or the caller's followers (?followers=true) / followings (?followings=true).
    get("api/v1/fooders/list") { call ->
        val customer = call.requireCustomer()
        val text = call.query["query"].orEmpty().trim().lowercase()
        val follows = state.foodersHub.follows
        val fooders = state.customers.filter { it.fooder && !it.guest && it.active }.filter { fooder ->
            when {
                call.query["followers"] == "true" -> (fooder.id to customer.id) in follows
                call.query["followings"] == "true" -> (customer.id to fooder.id) in follows
                else -> fooder.id != customer.id
            }
        }.filter { text.isEmpty() || it.nickname.orEmpty().lowercase().contains(text) }
        success(page(fooders.map { state.fooderProfile(it, customer) }, call))
    }

    get("api/v1/fooders/details/{id}") { call ->
        success(state.fooderProfile(state.fooder(call.pathLong("id")), call.requireCustomer()))
    }

    get("api/v1/fooders/follow/{id}") { call ->
        val follower = call.requireFooder()
        val fooder = state.fooder(call.pathLong("id"))
        if (fooder.id == follower.id) refuse("You can't follow yourself")
        state.foodersHub.follows += follower.id to fooder.id
        success(state.followBody(fooder))
    }

    get("api/v1/fooders/un-follow/{id}") { call ->
        val follower = call.requireFooder()
        val fooder = state.fooder(call.pathLong("id"))
        state.foodersHub.follows -= follower.id to fooder.id
        success(state.followBody(fooder))
    }

    // A story of the fooder's own delivered order: the photo (and video), the tagged items, a caption.
    post("api/v1/story/add-story") { call ->
        val fooder = call.requireFooder()
        val orderId = call.form["order"]?.toLongOrNull()
        val order = state.orders.firstOrNull { it["id"].asLong() == orderId && it["customer_id"] == fooder.id }
            ?: refuse("Order not found")
        if (order["story_post_status"] != "Post it") refuse("This order can't be posted")
        val tagged = call.form["items"].orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
        val items = order["order_items"].maps().filter { it["id"].asLong() in tagged }
        if (items.isEmpty()) refuse("Please choose the items of your story")
        val image = call.fileBytes("image")?.takeIf { it.second.isNotEmpty() } ?: refuse("Please choose a photo or a video")
        val brand = order["brand"].asMap()
        val story = mutableMapOf<String, Any?>(
            "id" to state.nextId(), "customer_id" to fooder.id, "order_id" to orderId,
            "brand" to brand - "nearest_branch", "branch_id" to brand["nearest_branch"].asMap()["id"],
            "image" to storeMedia(call, image), "video" to call.fileBytes("video")?.let { storeMedia(call, it) },
            "caption" to call.form["caption"], "items" to items,
            "created_at" to LocalDateTime.now(ZoneOffset.UTC).format(storyTime)
        )
        state.foodersHub.stories += story
        order["story_post_status"] = "Posted"
        success(mapOf(
            "id" to story["id"], "image_url" to story["image"], "video_url" to story["video"],
            "caption" to story["caption"], "view_count" to 0, "approved" to true,
            "items" to items.map { it["item"].asMap() + mapOf("brand_id" to brand["id"], "brand_name" to brand["name"]) }
        ))
    }

    get("api/v1/story/media/{name}") { call ->
        val name = call.path("name")
        val bytes = state.foodersHub.media[name] ?: throw HttpError(404, "No such file")
        MockResponse().setHeader("Content-Type", URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
            .setBody(okio.Buffer().write(bytes))
    }

    get("api/v1/story/view-story/{id}") { call ->
        success(state.storyDetails(state.story(call.pathLong("id")), call.requireCustomer()))
    }

    // The story's tagged items, to order them (StoryItems).
    get("api/v1/story/view-story-items/{id}") { call ->
        call.requireCustomer()
        val items = state.story(call.pathLong("id"))["items"].maps().map { mapOf("id" to it["id"], "item" to it["item"]) }
        success(mapOf("items" to items, "total_elements" to items.size, "size" to items.size, "number" to 1))
    }

    // A customer watching a story counts once.
    get("api/v1/story/update-story-view-count/{id}") { call ->
        val customer = call.requireCustomer()
        state.foodersHub.views += customer.id to (storyId(state.story(call.pathLong("id"))) ?: 0L)
        success(null)
    }

    post("api/v1/story/like-story/{id}") { call ->
        val customer = call.requireCustomer()
        state.foodersHub.likes += customer.id to (storyId(state.story(call.pathLong("id"))) ?: 0L)
        success(null)
    }

    post("api/v1/story/unlike-story/{id}") { call ->
        val customer = call.requireCustomer()
        state.foodersHub.likes -= customer.id to (storyId(state.story(call.pathLong("id"))) ?: 0L)
        success(null)
    }

    post("api/v1/story/report-story") { call ->
        val customer = call.requireCustomer()
        val story = state.story(call.long("id") ?: 0L)
        val reason = call.string("reason")?.takeIf { it in REPORT_REASONS } ?: refuse("Please choose a reason")
        state.foodersHub.reports += mapOf("story_id" to story["id"], "customer_id" to customer.id, "reason" to reason)
        success(null, "Thank you, we received your report")
    }

    // Only the fooder who posted it; the order can then be posted again.
    delete("api/v1/story/delete-story/{id}") { call ->
        val fooder = call.requireCustomer()
        val story = state.story(call.pathLong("id"))
        if (story["customer_id"] != fooder.id) refuse(STORY_NOT_FOUND)
        state.foodersHub.stories.remove(story)
        state.orders.firstOrNull { it["id"].asLong() == story["order_id"].asLong() }?.set("story_post_status", "Post it")
        success(null)
    }

    // The chosen items of a story's order as the story's branch serves them today (as reorder-items).
    post("api/v1/orders/reorder-story-items") { call ->
        call.requireCustomer()
        val story = state.foodersHub.stories.firstOrNull { it["order_id"].asLong() == call.long("id") } ?: refuse(STORY_NOT_FOUND)
        val chosen = (call.json["items"] as? List<*>).orEmpty().mapNotNull { it.asLong() }
        val brand = story["brand"].asMap()
        val branchId = story["branch_id"].asLong()
        val branch = state.catalogueBranch(brand["id"].asLong(), branchId) ?: refuse("no_item_available")
        if (!isOpen(branch)) refuse("branch_closed")
        val menu = branch["menu"].maps().flatMap { it["items"].maps() }
        val items = story["items"].maps().filter { it["id"].asLong() in chosen }.map { reorderItem(it, menu, branchId) }
        if (items.all { it["item_unavailable"] == true }) refuse("no_item_available")
        success(mapOf("items" to items, "total_elements" to items.size, "size" to items.size, "number" to 1))
    }
}
