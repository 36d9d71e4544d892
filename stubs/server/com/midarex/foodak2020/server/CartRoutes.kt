/*
 * Server replacement (see FoodakServer): the endpoints of the app's Cart area: the cart's brand
 * with its nearest branch and suggested items, whether it delivers to a new location, the
 * take-away branches, delivery fees, promo codes, saved cards, the wallet's balance, placing an
 * order and dropping an unpaid one. An order paid online gets a checkout URL on this server, whose
 * page stands in for the outside payment gateway: the order stays unpaid until a test reports the
 * gateway's callback (gatewayCallback below).
 */
package com.midarex.foodak2020.server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToLong

/** The cart area's own records: the customers' saved cards (the app's Card plus "customer_id"). */
class CartState {
    val cards = mutableListOf<MutableMap<String, Any?>>()
}

private fun ServerState.cartState() = area("cart") { CartState() }

/** A branch delivers itself up to this distance; farther, Foodak's drivers take the order. */
private const val OWN_DELIVERY_KM = 5.0

/** What Foodak's drivers add to the branch's fee for each started kilometre beyond OWN_DELIVERY_KM. */
private const val FOODAK_FEE_PER_KM = 1.0

private const val INVALID_PROMO_CODE = "invalid_promo_code"

@Suppress("UNCHECKED_CAST")
private fun Any?.maps(): List<Map<String, Any?>> = (this as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()

private fun Map<String, Any?>.num(key: String): Double? = (this[key] as? Number)?.toDouble()

private fun Map<String, Any?>.id(): Long? = (this["id"] as? Number)?.toLong()

private fun round2(value: Double) = (value * 100).roundToLong() / 100.0

private fun ServerState.brand(id: Long?): Map<String, Any?> =
    seedList("brands").firstOrNull { it.id() == id } ?: refuse("This restaurant is not available")

/** The brand's branches (its nearest_branch when the seed lists no others). */
private fun branchesOf(brand: Map<String, Any?>): List<Map<String, Any?>> =
    brand["branches"].maps().ifEmpty { listOfNotNull(brand["nearest_branch"] as? Map<String, Any?>) }

/** The brand and branch of a branch id. */
private fun ServerState.branch(id: Long?): Pair<Map<String, Any?>, Map<String, Any?>> =
    seedList("brands").firstNotNullOfOrNull { brand -> branchesOf(brand).firstOrNull { it.id() == id }?.let { brand to it } }
        ?: refuse("This branch is not available")

/** Where the app says the customer is: its chosen address, else its location (x-lat / x-lng). */
private fun Call.location(): Pair<Double, Double>? {
    val lat = header("x-lat")?.toDoubleOrNull() ?: return null
    val lng = header("x-lng")?.toDoubleOrNull() ?: return null
    return lat to lng
}

private fun distance(branch: Map<String, Any?>, location: Pair<Double, Double>?): Double? {
    location ?: return null
    return distanceKm(location.first, location.second, branch.num("lat") ?: return null, branch.num("lng") ?: return null)
}

/** A branch delivers to a location in its own zone. */
private fun ServerState.delivers(branch: Map<String, Any?>, location: Pair<Double, Double>?): Boolean {
    val zone = zoneAt(location?.first, location?.second) ?: return false
    return branch["type"] != "TAKEAWAY" && branch["type"] != "NONE" && zone == zoneAt(branch.num("lat"), branch.num("lng"))
}

/** The brand as the app reads it, with the given branch (the nearest one by default) as nearest_branch. */
private fun Call.brandJson(
    state: ServerState,
    brand: Map<String, Any?>,
    branch: Map<String, Any?>? = branchesOf(brand).minByOrNull { distance(it, location()) ?: Double.MAX_VALUE }
): Map<String, Any?> = brand - "branches" + mapOf(
    "nearest_branch" to branch,
    "delivery_zone_matchable" to (branch != null && state.delivers(branch, location()))
)

/** The dishes the branch serves (the brand's menu when the branch has none of its own). */
private fun menuItems(brand: Map<String, Any?>, branch: Map<String, Any?>?): List<Map<String, Any?>> =
    (branch?.get("menu") ?: brand["menu"]).maps().flatMap { it["items"].maps() }

/** The fee of delivering from the branch to the location, and whether Foodak's drivers deliver. */
private fun deliveryFee(branch: Map<String, Any?>, location: Pair<Double, Double>?): Pair<Double, Boolean> {
    val base = branch.num("delivery_fees") ?: 0.0
    val km = distance(branch, location) ?: 0.0
    return if (km <= OWN_DELIVERY_KM) base to false
    else round2(base + ceil(km - OWN_DELIVERY_KM) * FOODAK_FEE_PER_KM) to true
}

private fun ServerState.promoCode(code: String?): Map<String, Any?>? =
    seedList("promo_codes").firstOrNull { it["promo_code_id"].toString().equals(code?.trim(), ignoreCase = true) }

private fun forBrand(promoCode: Map<String, Any?>, brandId: Long?) =
    promoCode["target_all_brands"] == true || (promoCode["brand_ids"] as? List<*>)?.any { (it as? Number)?.toLong() == brandId } == true

private fun expired(promoCode: Map<String, Any?>) =
    promoCode["expiry_date"]?.let { LocalDate.parse(it.toString()).isBefore(LocalDate.now(ZoneOffset.UTC)) } ?: false

/** The discount of a promo code on an items price, as the cart computes it. */
private fun discount(promoCode: Map<String, Any?>, price: Double): Double {
    val value = promoCode.num("promo_code_value") ?: 0.0
    if (promoCode["promo_code_type"] == "flat") return minOf(value, price)
    val max = promoCode.num("promo_code_active_max_range")
    return round2(value / 100 * if (max == null || max == 0.0 || price <= max) price else max)
}

/** Cashback of the brand's rules on an order of this price. */
private fun cashback(brand: Map<String, Any?>, price: Double): Double =
    (brand["cashback"] as? Map<*, *>)?.get("cashback_rule_ranges").maps().lastOrNull {
        price >= (it.num("min") ?: 0.0) && (it.num("max") == null || price <= it.num("max")!!)
    }?.num("earned") ?: 0.0

/**
 * The customer's wallet balance: the cashback of their placed orders less what orders took from
 * the wallet.
 */
fun ServerState.walletBalance(customerId: Long): Double = round2(
    orders.filter { it["customer_id"] == customerId && it["status"] != "canceled" }.sumOf {
        (if (it["status"] != "unpaid") (it["cashback_earned"] as? Double ?: 0.0) else 0.0) - (it["wallet_deduction"] as? Double ?: 0.0)
    }
)

/**
 * The payment gateway's callback for an order paid online (tests only): the order is paid, or its
 * payment failed. A new card paid with is saved for the customer when its details are given.
 */
fun ServerState.gatewayCallback(orderId: Long, paid: Boolean, card: Map<String, Any?>? = null) {
    val order = orders.first { it["id"] == orderId }
    order["payment_callback_received"] = true
    if (!paid) return
    order["status"] = "ordered"
    if (card != null && order["use_existing_card"] == null)
        cartState().cards += (card + mapOf("id" to nextId(), "customer_id" to order["customer_id"])).toMutableMap()
}

private val apiTime: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

/** A cart line as the app's models.order.OrderItem, with the menu's options, extras and ingredients. */
private fun orderItem(line: Map<String, Any?>, menu: List<Map<String, Any?>>): Map<String, Any?> {
    val item = menu.firstOrNull { it.id() == (line["id"] as? Number)?.toLong() }
        ?: refuse("An item of your cart is no longer available")
    val groups = item["options"].maps()
    val extras = item["extras"].maps()
    return mapOf(
        "id" to item["id"], "item" to item, "quantity" to line["quantity"], "price" to line["price"],
        "customized" to line["customized"], "box_item" to (item["box_item"] ?: false),
        "special_instructions" to line["special_instructions"],
        "item_options" to line["item_options"].maps().map { option ->
            val group = groups.firstOrNull { it.id() == (option["item_upgrade_id"] as? Number)?.toLong() }
            val chosen = group?.get("items").maps().firstOrNull { it.id() == (option["item_upgrade_option_id"] as? Number)?.toLong() }
            mapOf("id" to option["item_upgrade_option_id"], "upgrade_option" to group, "upgrade_item_option" to chosen,
                "option_price" to (chosen?.get("price")?.toString()?.toDoubleOrNull() ?: 0.0))
        },
        "removed_ingredients" to item["ingredients"].maps().filter { ingredient ->
            (line["removed_ingredients"] as? List<*>)?.any { (it as? Number)?.toLong() == ingredient.id() } == true
        },
        "item_extras" to line["item_extras"].maps().map { chosen ->
            val extra = extras.firstOrNull { it.id() == (chosen["item_extra_id"] as? Number)?.toLong() }
            val ids = (chosen["option_ids"] as? List<*>)?.map { (it as? Number)?.toLong() } ?: emptyList()
            mapOf("extra" to extra, "extra_items" to extra?.get("items").maps().filter { it.id() in ids })
        }
    )
}

internal fun Routes.cart() {
    get("api/v1/brands/find-with-suggested-items-by-id/{id}") { call ->
        val customer = call.requireCustomer()
        val brand = state.brand(call.pathLong("id"))
        val json = call.brandJson(state, brand)
        val items = menuItems(brand, json["nearest_branch"] as? Map<String, Any?>)
        success(mapOf(
            "brand" to json,
            // The branch's starred dishes.
            "suggested_items" to items.filter { it["star"] == true },
            "saved_cards_count" to state.cartState().cards.count { it["customer_id"] == customer.id }
        ))
    }

    // Whether the brand's branch nearest to a new location delivers there, and what it offers.
    post("api/v1/brands/find-with-branch-type-by-id") { call ->
        val brand = state.brand(call.long("brand_id"))
        val location = call.double("lat")?.let { lat -> call.double("lng")?.let { lat to it } } ?: call.location()
        val branch = branchesOf(brand).minByOrNull { distance(it, location) ?: Double.MAX_VALUE }
        success(mapOf("type" to (branch?.get("type") ?: "NONE"), "delivery_zone_matchable" to (branch != null && state.delivers(branch, location))))
    }

    // The brand's take-away branches, the nearest first.
    get("api/v1/brands/get-nearest-branches/{id}") { call ->
        val brand = state.brand(call.pathLong("id"))
        val branches = branchesOf(brand).filter { it["type"] == "TAKEAWAY" || it["type"] == "DELIVERY_AND_TAKEAWAY" }
            .map { it to distance(it, call.location()) }.sortedBy { it.second ?: Double.MAX_VALUE }
            .map { (branch, km) ->
                mapOf(
                    "id" to branch["id"], "location" to (branch["name"] ?: branch["address"]), "address" to branch["address"],
                    "status_on_app" to branch["status_on_app"], "lat" to branch["lat"], "lng" to branch["lng"],
                    "type" to branch["type"], "delivery_time_from" to branch["delivery_time_from"],
                    "delivery_time_to" to branch["delivery_time_to"], "minimum_charge" to branch["minimum_charge"],
                    "delivery_fees" to branch["delivery_fees"], "delivery_time" to branch["delivery_time"],
                    "opening_hours" to branch["opening_hours"], "distance" to km?.let { round2(it) },
                    "brand_name" to brand["name"], "brand_logo" to brand["logo"], "preparation_time" to branch["preparation_time"]
                )
            }
        success(page(branches, call))
    }

    post("api/v1/orders/get-foodak-delivery-fee") { call ->
        call.requireCustomer()
        val (fee, byFoodak) = deliveryFee(state.branch(call.long("branch")).second, call.location())
        success(mapOf("is_handled_by_foodak" to byFoodak, "delivery_fee" to fee))
    }

    get("api/v1/customers/cards") { call ->
        val customer = call.requireCustomer()
        success(page(state.cartState().cards.filter { it["customer_id"] == customer.id }, call))
    }

    delete("api/v1/customers/delete-card/{id}") { call ->
        val customer = call.requireCustomer()
        if (!state.cartState().cards.removeIf { it.id() == call.pathLong("id") && it["customer_id"] == customer.id })
            refuse("Card not found")
        success(null)
    }

    // The brand's promo codes that can still be used.
    get("api/v1/promo-code/{id}") { call ->
        call.requireCustomer()
        success(page(state.seedList("promo_codes").filter { forBrand(it, call.pathLong("id")) && !expired(it) }, call))
    }

    post("api/v1/promo-code/validate") { call ->
        call.requireCustomer()
        val code = state.promoCode(call.string("promo_code_id"))
        val invalidBrand = code != null && !forBrand(code, call.long("brand_id"))
        val isExpired = code != null && expired(code)
        val pending = code?.num("promo_code_active_min_range")?.let { it - (call.double("total_amount") ?: 0.0) }
        success(mapOf(
            "valid" to (code != null && !invalidBrand && !isExpired),
            "invalid_promo_code" to (code == null), "invalid_brand" to invalidBrand, "expired_promo_code" to isExpired,
            "pending_amount" to pending?.takeIf { it > 0 }, "promo_code" to code
        ))
    }

    get("api/v1/customer-wallets/my-wallet") { call ->
        val customer = call.requireCustomer()
        success(mapOf("id" to customer.id, "balance" to state.walletBalance(customer.id), "active" to true, "customer" to customer.toJson()))
    }

    post("api/v1/orders/") { call ->
        val customer = call.requireCustomer()
        val (brand, branch) = state.branch(call.long("branch"))
        if (brand.id() != call.long("brand")) refuse("This branch is not available")
        val lines = call.json["items"].maps().ifEmpty { refuse("Your cart is empty") }
        val delivery = call.string("type") == "delivery"
        val address = if (!delivery) null else state.addresses.firstOrNull { it["id"] == call.long("address") && it["customer_id"] == customer.id }
            ?: refuse("Please add your delivery address")
        val items = lines.map { orderItem(it, menuItems(brand, branch)) }
        val price = round2(lines.sumOf { ((it["price"] as? Number)?.toDouble() ?: 0.0) * ((it["quantity"] as? Number)?.toInt() ?: 0) })
        val fee = if (delivery) deliveryFee(branch, address?.let { (it.num("lat") ?: 0.0) to (it.num("lng") ?: 0.0) }).first else 0.0
        val promoCode = call.string("promo_code_id")?.let { id ->
            state.promoCode(id)?.takeIf { forBrand(it, brand.id()) && !expired(it) && price >= (it.num("promo_code_active_min_range") ?: 0.0) }
                ?: refuse(INVALID_PROMO_CODE)
        }
        val discount = promoCode?.let { discount(it, price) } ?: 0.0
        // A voucher of the customer's, usable at this brand, pays up to what is left of it; the wallet pays after it.
        val voucherLeft = call.long("voucher_id")?.let { id ->
            state.vouchersOf(customer).firstOrNull { it.id() == id && usable(it) && (it["all_brands"] == true ||
                it["voucher_brands"].maps().any { (it["brand"] as? Map<*, *>)?.get("id") == brand["id"] }) }
                ?.let { it["voucher_customers"].maps().first().num("remaining_amount") ?: 0.0 } ?: refuse("This voucher can't be used")
        }
        val fromVoucher = minOf(voucherLeft ?: 0.0, price - discount + fee)
        val toPay = price - discount + fee - fromVoucher
        val fromWallet = if (call.json["deduct_from_wallet"] == true) minOf(state.walletBalance(customer.id).coerceAtLeast(0.0), toPay) else 0.0
        val total = round2(toPay - fromWallet)
        val method = call.string("payment_method_type") ?: "cash"
        val cardId = call.long("use_existing_card")
        if (cardId != null && state.cartState().cards.none { it.id() == cardId && it["customer_id"] == customer.id }) refuse("Card not found")
        val online = total > 0 && (method == "card" || method == "debit_card")
        val id = state.nextId()
        val url = call.request.requestUrl!!
        val order = mutableMapOf<String, Any?>(
            "id" to id, "customer_id" to customer.id, "order_number" to "$id", "address" to address,
            "brand" to call.brandJson(state, brand, branch), "type" to if (delivery) "DELIVERY" else "TAKEAWAY",
            "payment_method_type" to method, "status" to if (online) "unpaid" else "ordered",
            "special_instructions" to call.string("special_instructions"),
            "order_instruction" to listOfNotNull(call.string("driver_instructions"), call.string("restaurant_instructions"))
                .filter { it.isNotBlank() }.joinToString(""),
            "price" to price, "delivery_fees" to fee, "discount_value" to discount, "total_price" to total,
            "scheduled_at" to call.string("scheduled_at"), "created_at" to LocalDateTime.now(ZoneOffset.UTC).format(apiTime),
            "order_items" to items, "promo_code_id" to promoCode?.get("promo_code_id"),
            "new_to_restaurant" to state.orders.none { it["customer_id"] == customer.id && (it["brand"] as? Map<*, *>)?.get("id") == brand["id"] },
            "story_id" to call.long("story_id"), "voucher_id" to call.long("voucher_id"),
            "remaining_voucher_amount" to voucherLeft?.let { round2(it - fromVoucher) }, "use_existing_card" to cardId,
            "wallet_deduction" to fromWallet, "cashback_earned" to cashback(brand, price),
            "payment_callback_received" to !online
        )
        if (online) {
            order["checkout_url"] = "https://${url.host}:${url.port}/gateway/checkout/$id"
            order["json_body"] = if (method == "card") mapOf("reference_number" to "$id", "amount" to String.format(Locale.ROOT, "%.2f", total))
            else mapOf("vpc_MerchTxnRef" to "$id", "vpc_Amount" to "${(total * 100).roundToLong()}")
        }
        state.orders += order
        success(order)
    }

    // Drops the customer's order that still waits for its online payment.
    delete("api/v1/orders/clear-cart/{id}") { call ->
        val customer = call.requireCustomer()
        if (!state.orders.removeIf { it["id"] == call.pathLong("id") && it["customer_id"] == customer.id && it["status"] == "unpaid" })
            refuse("No unpaid order to clear")
        success(null)
    }

    // The stand-in of the payment gateway's page, which the app opens in its web view.
    val checkout = { call: Call ->
        val order = state.orders.firstOrNull { it["id"] == call.pathLong("id") } ?: throw HttpError(404, "Unknown order")
        "<html><body><h1>Payment</h1><p>Order ${order["order_number"]}</p>" +
                "<p>Amount: ${String.format(Locale.ROOT, "%.2f", order["total_price"])} QR</p><p>Status: ${order["status"]}</p></body></html>"
    }
    get("gateway/checkout/{id}", checkout)
    post("gateway/checkout/{id}", checkout)
}
