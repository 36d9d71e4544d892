/*
 * Server replacement (see FoodakServer): the endpoints of the app's Orders area (history, bill,
 * tracking, reorder). The orders themselves are placed by the Cart area's POST api/v1/orders/ into
 * ServerState.orders (the app's OrderDetails JSON plus "customer_id" and "status").
 */
package com.midarex.foodak2020.server

import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.abs

/** The stages an order goes through once placed (unpaid and canceled orders don't move on). */
val ORDER_STAGES = listOf("ordered", "accepted", "preparing", "ready", "delivered")

/** How long an order stays in one stage before it moves on by itself. */
const val ORDER_STAGE_MILLIS = 5 * 60 * 1000L

/** When each order entered its current stage (order id -> epoch millis). */
private class OrderStages {
    val stageSince = mutableMapOf<Long, Long>()
}

private val ServerState.ordersState get() = area("orders") { OrderStages() }

private fun orderId(order: Map<String, Any?>) = (order["id"] as Number).toLong()

/** Moves the order to its next stage now (tests call it; time does it every ORDER_STAGE_MILLIS). */
fun ServerState.moveOrderOn(orderId: Long) {
    val order = orders.first { orderId(it) == orderId }
    val next = ORDER_STAGES.indexOf(order["status"]) + 1
    if (next == 0 || next == ORDER_STAGES.size) return
    order["status"] = ORDER_STAGES[next]
    // A delivered order can be posted as a story by a fooder (the Fooders Hub sets "Posted").
    if (order["status"] == "delivered" && order["story_post_status"] == null) order["story_post_status"] = "Post it"
    ordersState.stageSince[orderId] = System.currentTimeMillis()
}

/** Brings the order's stage up to date with the time passed since it entered its stage. */
private fun ServerState.progress(order: MutableMap<String, Any?>): MutableMap<String, Any?> {
    val id = orderId(order)
    val now = System.currentTimeMillis()
    val since = ordersState.stageSince.getOrPut(id) { now }
    // only placed orders move on by themselves: an unpaid one starts its time once it is paid
    if (order["status"] !in ORDER_STAGES.dropLast(1)) {
        ordersState.stageSince[id] = now
        return order
    }
    val due = ((now - since) / ORDER_STAGE_MILLIS).toInt()
    repeat(due) { moveOrderOn(id) }
    if (due > 0) ordersState.stageSince[id] = since + due * ORDER_STAGE_MILLIS
    return order
}

/** The customer's order, brought up to date; another customer's order is not found. */
private fun ServerState.customerOrder(call: Call): MutableMap<String, Any?> {
    val customer = call.requireCustomer()
    val order = orders.firstOrNull { orderId(it) == call.pathLong("id") && it["customer_id"] == customer.id }
        ?: refuse("Order not found")
    return progress(order)
}

/** The order as the app's OrderTrack reads it. */
private fun track(order: Map<String, Any?>) = mapOf(
    "id" to order["id"], "status" to order["status"], "type" to order["type"],
    "payment_callback_received" to (order["payment_callback_received"] ?: (order["status"] != "unpaid"))
)

@Suppress("UNCHECKED_CAST")
private fun Any?.maps(): List<Map<String, Any?>> = (this as? List<Map<String, Any?>>).orEmpty()

private fun Any?.asMap(): Map<String, Any?> = (this as? Map<*, *>)?.mapKeys { it.key.toString() }.orEmpty()

private fun Any?.id(): Long? = (asMap()["id"] as? Number)?.toLong()

private fun Any?.price(): Double = (this as? Number)?.toDouble() ?: this?.toString()?.toDoubleOrNull() ?: 0.0

/** The branch of the seed catalogue (brands.json: brands with their branches and menus). */
internal fun ServerState.catalogueBranch(brandId: Long?, branchId: Long?): Map<String, Any?>? =
    seedList("brands").filter { it.id() == brandId }.flatMap { brand ->
        (brand["branches"].maps() + listOfNotNull(brand["nearest_branch"]?.asMap())).map { branch ->
            // a branch without its own menu serves the brand's menu
            if (branch["menu"] == null && brand["menu"] != null) branch + ("menu" to brand["menu"]) else branch
        }
    }.firstOrNull { it.id() == branchId }

/**
 * Whether the branch is open now by its opening hours ("day": mon..sun; times in hours and hundredths, "10.50" = 10:30),
 * read in Qatar's time as the app reads them.
 */
internal fun isOpen(branch: Map<String, Any?>, now: LocalDateTime = LocalDateTime.now(ZoneId.of("Asia/Qatar"))): Boolean {
    val hours = branch["opening_hours"].maps()
    if (hours.isEmpty()) return true
    val days = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")
    val today = now.dayOfWeek.value - 1
    val time = now.hour + now.minute / 60.0
    fun hour(value: Any?) = value?.toString()?.let {
        val (h, f) = it.split(".") + "0"
        h.toDouble() + f.toDouble() / 100
    }
    // today's spans, and yesterday's spans that run past midnight
    return listOf(0.0 to today, 24.0 to (today + 6) % 7).any { (shift, day) ->
        hours.filter { it["day"] == days[day] && it["day_off"] != true }.any { h ->
            listOf(h["from"] to h["to"], h["second_from"] to h["second_to"]).any span@{ (from, to) ->
                val start = hour(from) ?: return@span false
                var end = hour(to) ?: return@span false
                if (end <= start) end += 24
                time + shift >= start && time + shift < end
            }
        }
    }
}

/** One item of the order as its branch serves it today (the app's ReorderItem); unavailable when it left the menu. */
internal fun reorderItem(orderItem: Map<String, Any?>, menu: List<Map<String, Any?>>, branchId: Long?): Map<String, Any?> {
    val today = menu.firstOrNull { it.id() == orderItem["item"].id() }
        ?: return mapOf("branch_id" to branchId, "order_item" to orderItem, "item_unavailable" to true)
    val groups = today["options"].maps()
    val options = orderItem["item_options"].maps().map { option ->
        groups.firstOrNull { it.id() == option["upgrade_option"].id() }?.get("items").maps()
            .firstOrNull { it.id() == option["upgrade_item_option"].id() }
            ?.let { option + ("upgrade_item_option" to it) + ("option_price" to it["price"].price()) }
    }
    val extrasToday = today["extras"].maps()
    val extras = orderItem["item_extras"].maps().map { extra ->
        val todayExtra = extrasToday.firstOrNull { it.id() == extra["extra"].id() } ?: return@map null
        val chosen = extra["extra_items"].maps().map { chosen -> todayExtra["items"].maps().firstOrNull { it.id() == chosen.id() } }
        if (chosen.any { it == null }) null else extra + ("extra" to todayExtra) + ("extra_items" to chosen)
    }
    val ingredients = today["ingredients"].maps().map { it.id() }
    val removed = orderItem["removed_ingredients"].maps().filter { it.id() in ingredients }
    val missing = options.any { it == null } || extras.any { it == null } ||
            removed.size != orderItem["removed_ingredients"].maps().size
    val kept = options.filterNotNull()
    val keptExtras = extras.filterNotNull()
    // as the app prices it: a dish with options costs its chosen options, not its own price as well
    val price = (if (groups.isEmpty()) today["price"].price() else 0.0) + kept.sumOf { it["option_price"].price() } +
            keptExtras.sumOf { extra -> extra["extra_items"].maps().sumOf { it["price"].price() } }
    return mapOf(
        "branch_id" to branchId,
        "order_item" to orderItem + mapOf(
            "item" to today, "price" to price, "item_options" to kept, "item_extras" to keptExtras,
            "removed_ingredients" to removed
        ),
        "item_unavailable" to false,
        "price_changed" to (abs(price - orderItem["price"].price()) > 0.001),
        "item_customization_missing" to missing
    )
}

internal fun Routes.orders() {
    // The customer's orders, newest first: those under way, and a page of the finished ones.
    get("api/v1/orders/listing/") { call ->
        val customer = call.requireCustomer()
        val mine = state.orders.filter { it["customer_id"] == customer.id }.map { state.progress(it) }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["created_at"]?.toString().orEmpty() }.thenByDescending { orderId(it) })
        val (previous, inProgress) = mine.partition { it["status"] == "delivered" || it["status"] == "canceled" }
        // the app counts the orders it has by the "size" of each page
        val previousPage = page(previous, call).let { it + ("size" to (it["items"] as List<*>).size) }
        success(mapOf("in_progress" to inProgress, "previous" to previousPage))
    }

    get("api/v1/orders/details/{id}") { call -> success(state.customerOrder(call)) }

    get("api/v1/orders/track/{id}") { call -> success(track(state.customerOrder(call))) }

    get("api/v1/orders/status/{id}") { call -> success(track(state.customerOrder(call))) }

    // The order's items as its branch serves them today: price, availability and customisation.
    get("api/v1/orders/reorder-items/{id}") { call ->
        val order = state.customerOrder(call)
        val brand = order["brand"].asMap()
        val branchId = (order["branch_id"] as? Number)?.toLong() ?: brand["nearest_branch"].id()
        val branch = state.catalogueBranch(brand.id(), branchId) ?: refuse("no_item_available")
        if (!isOpen(branch)) refuse("branch_closed")
        val menu = branch["menu"].maps().flatMap { it["items"].maps() }
        val items = order["order_items"].maps().map { reorderItem(it, menu, branchId) }
        if (items.all { it["item_unavailable"] == true }) refuse("no_item_available")
        success(mapOf("items" to items, "total_elements" to items.size, "size" to items.size, "number" to 1))
    }
}
