/*
 * Server replacement (see FoodakServer): the endpoints of the app's Wallet area: the wallet's
 * transactions (the balance, customer-wallets/my-wallet, is in CartRoutes.kt), the customer's
 * vouchers, the in-app notifications of their orders, Contact Us feedback and the two policy pages
 * that the settings screens open.
 */
package com.midarex.foodak2020.server

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.time.LocalDate
import java.time.ZoneOffset

/** The wallet area's own records. */
class WalletState {
    /** Feedback sent through Contact Us: phone_number, subject, body, customer_id. */
    val feedback = mutableListOf<Map<String, Any?>>()

    /** Notifications as the app's models.notifications.Notification reads them, plus "customer_id"; oldest first. */
    val notifications = mutableListOf<Map<String, Any?>>()

    /** Order id -> the statuses its notifications already told. */
    val notified = mutableMapOf<Long, MutableSet<String>>()
}

val ServerState.wallet: WalletState get() = area("wallet") { WalletState() }

const val FEEDBACK_EMPTY = "Please write your message"

@Suppress("UNCHECKED_CAST")
private fun Any?.asMap(): Map<String, Any?> = (this as? Map<String, Any?>).orEmpty()

private fun Any?.num(): Double = (this as? Number)?.toDouble() ?: 0.0

private fun Any?.longId(): Long? = (this as? Number)?.toLong()

/** The customer's orders, newest first. */
private fun ServerState.ordersOf(customer: Customer): List<Map<String, Any?>> =
    orders.filter { it["customer_id"] == customer.id }
        .sortedWith(compareByDescending<Map<String, Any?>> { it["created_at"]?.toString().orEmpty() }.thenByDescending { it["id"].longId() })

/** The brand as a list item shows it (without its branches and menu). */
private fun brandSummary(brand: Map<String, Any?>) = brand - "branches" - "menu" - "nearest_branch"

/**
 * The wallet's transactions, newest first: what an order took from the wallet (debited) and the
 * cashback a placed order earned (credited). Canceled orders neither take nor earn, as in
 * walletBalance.
 */
private fun ServerState.walletTransactions(customer: Customer): List<Map<String, Any?>> =
    ordersOf(customer).filter { it["status"] != "canceled" }.flatMap { order ->
        val id = order["id"].longId() ?: 0L
        val brand = order["brand"].asMap()
        val number = order["order_number"]
        val common = mapOf("transaction_date" to order["created_at"], "order" to order - "customer_id", "brand" to brandSummary(brand))
        listOfNotNull(
            order["cashback_earned"].num().takeIf { it > 0 && order["status"] != "unpaid" }?.let {
                common + mapOf("id" to id * 10 + 2, "transaction_type" to "Cashback", "credited_amount" to it,
                    "reason" to "cashback", "notification" to "Cashback on order #$number from ${brand["name"]}")
            },
            order["wallet_deduction"].num().takeIf { it > 0 }?.let {
                common + mapOf("id" to id * 10 + 1, "transaction_type" to "Order payment", "debited_amount" to it,
                    "reason" to "order", "notification" to "Paid from your wallet for order #$number from ${brand["name"]}")
            }
        )
    }

private fun expired(voucher: Map<String, Any?>) =
    voucher["expiry_date"]?.let { LocalDate.parse(it.toString()).isBefore(LocalDate.now(ZoneOffset.UTC)) } ?: false

/**
 * The seed vouchers (offered to every customer) as the app's Voucher reads them, with the
 * customer's use of each: what is left after the last order that used it.
 */
internal fun ServerState.vouchersOf(customer: Customer): List<Map<String, Any?>> {
    val brands = seedList("brands")
    return seedList("vouchers").map { voucher ->
        val id = voucher["id"].longId() ?: 0L
        val value = voucher["value"].num()
        val lastUse = ordersOf(customer).firstOrNull { it["voucher_id"].longId() == id && it["status"] != "canceled" }
        val remaining = if (lastUse == null) value else lastUse["remaining_voucher_amount"].num()
        val ids = (voucher["brand_ids"] as? List<*>).orEmpty().map { it.longId() }
        voucher - "brand_ids" + mapOf(
            "voucher_brands" to brands.filter { it["id"].longId() in ids }.map {
                mapOf("id" to id * 100 + (it["id"].longId() ?: 0L), "brand" to brandSummary(it))
            },
            "voucher_customers" to listOf(mapOf(
                "id" to id, "customer" to customer.toJson(), "active" to (voucher["active"] != false),
                "is_redeemed" to (lastUse != null && remaining <= 0.0), "remaining_amount" to remaining,
                "remaining_percentage" to voucher["percentage"]
            ))
        )
    }
}

internal fun usable(voucher: Map<String, Any?>) = voucher["active"] != false && !expired(voucher) &&
        voucher["voucher_customers"].let { it as List<*> }.none { it.asMap()["is_redeemed"] == true }

private fun notificationMessage(status: String, number: Any?, brand: Any?, type: Any?): String = when (status) {
    "ordered" -> "Your order #$number from $brand has been placed"
    "accepted" -> "$brand accepted your order #$number"
    "preparing" -> "$brand is preparing your order #$number"
    "ready" -> if (type == "TAKEAWAY") "Your order #$number from $brand is ready for pick-up" else "Your order #$number from $brand is ready and on its way"
    "delivered" -> if (type == "TAKEAWAY") "You picked up your order #$number from $brand" else "Your order #$number from $brand has been delivered"
    else -> "Your order #$number from $brand has been canceled"
}

/**
 * Adds a notification for each status the customer's orders reached since the last look, in the
 * order they were reached: an order that was placed (paid) tells each of its stages up to its
 * status, a canceled one tells that it was canceled.
 */
private fun ServerState.notifyOrders(customer: Customer) {
    ordersOf(customer).reversed().forEach { order ->
        val orderId = order["id"].longId() ?: return@forEach
        val status = order["status"]?.toString()
        val reached = when (status) {
            in ORDER_STAGES -> ORDER_STAGES.take(ORDER_STAGES.indexOf(status) + 1)
            "canceled" -> listOf("canceled")
            else -> emptyList()
        }
        val told = wallet.notified.getOrPut(orderId) { mutableSetOf() }
        val brand = order["brand"].asMap()
        val branch = brand["nearest_branch"].asMap()
        reached.filter { told.add(it) }.forEach {
            val id = nextId()
            wallet.notifications += mapOf(
                "id" to id, "customer_id" to customer.id, "type" to "order",
                "message" to notificationMessage(it, order["order_number"], brand["name"], order["type"]),
                "payload" to mapOf(
                    "id" to id, "notification_type" to "order_status", "order_id" to orderId,
                    "order_type" to order["type"], "order_status" to it, "brand_logo_url" to brand["logo"],
                    "brand_name_en" to (brand["name_en"] ?: brand["name"]), "brand_name_ar" to brand["name_ar"],
                    "restaurant_name_en" to (brand["name_en"] ?: brand["name"]), "restaurant_name_ar" to brand["name_ar"],
                    "branch_name_en" to branch["name"], "branch_name_ar" to branch["name_ar"]
                )
            )
        }
    }
}

/** A policy page of the seed (pages.json: title and paragraphs) as plain HTML. */
private fun ServerState.policyPage(key: String): String {
    val page = seed("pages").asMap()[key].asMap()
    val paragraphs = (page["paragraphs"] as? List<*>).orEmpty().joinToString("") { "<p>$it</p>" }
    return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>${page["title"]}</title></head>" +
            "<body><h1>${page["title"]}</h1>$paragraphs</body></html>"
}

internal fun Routes.wallet() {
    get("api/v1/customer-wallets/transactions") { call ->
        val customer = call.requireCustomer()
        success(page(state.walletTransactions(customer), call))
    }

    // Active vouchers (usable now) or used / expired ones.
    get("api/v1/vouchers/listing") { call ->
        val customer = call.requireCustomer()
        val active = call.query["active"] != "false"
        success(page(state.vouchersOf(customer).filter { usable(it) == active }, call))
    }

    get("api/v1/customers/notifications/") { call ->
        val customer = call.requireCustomer()
        state.notifyOrders(customer)
        success(page(state.wallet.notifications.filter { it["customer_id"] == customer.id }.reversed().map { it - "customer_id" }, call))
    }

    post("api/v1/feedback/") { call ->
        val customer = call.requireCustomer()
        val number = call.string("phone_number")
        val util = PhoneNumberUtil.getInstance()
        if (number == null || !runCatching { util.isValidNumber(util.parse(number, null)) }.getOrDefault(false)) refuse(NUMBER_INVALID)
        val subject = call.string("subject")?.trim().orEmpty()
        val body = call.string("body")?.trim().orEmpty()
        if (subject.isEmpty() || body.isEmpty()) refuse(FEEDBACK_EMPTY)
        state.wallet.feedback += mapOf("customer_id" to customer.id, "phone_number" to number, "subject" to subject, "body" to body)
        success(null, "Thank you, we got your message")
    }

    get("pages/terms") { state.policyPage("terms") }

    get("pages/privacy") { state.policyPage("privacy") }
}
