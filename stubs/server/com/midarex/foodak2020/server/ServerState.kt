/*
 * State of the server replacement (see FoodakServer): kept in memory, seeded from the JSON files
 * of stubs/server/seed. Areas keep their own records in their own route files' state classes or
 * in the collections here that several areas share.
 */
package com.midarex.foodak2020.server

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** A customer account: a guest (set up by device) or a registered customer / fooder. */
data class Customer(
    val id: Long,
    var deviceId: String? = null,
    var nickname: String? = null,
    var phoneNumber: String? = null,
    var password: String? = null,
    var email: String? = null,
    var image: String? = null,
    var gender: String? = null,
    var dob: String? = null,
    var guest: Boolean = true,
    var active: Boolean = false,
    var fooder: Boolean = false,
    var socialMediaType: String? = null,
    var socialAccountId: String? = null,
    var firebaseToken: String? = null
) {
    /** The customer as the app's models.user.User reads it. */
    fun toJson(): Map<String, Any?> = mapOf(
        "id" to id, "nickname" to nickname, "phone_number" to phoneNumber, "guest" to guest,
        "email" to email, "image" to image, "gender" to gender, "dob" to dob, "active" to active,
        "fooder" to fooder, "social_media_type" to socialMediaType, "social_account_id" to socialAccountId
    )
}

class ServerState(private val seedDir: File = File("stubs/server/seed")) {

    private val ids = AtomicLong(1000)

    /** A new id, unique across all records of this state. */
    fun nextId(): Long = ids.incrementAndGet()

    /** Every request as "METHOD path", in order; tests read it to see what the app called (while calls come in). */
    val requests = CopyOnWriteArrayList<String>()

    val customers = mutableListOf<Customer>()

    /** Orders as the app's models.order.OrderDetails reads them, plus "customer_id". */
    val orders = mutableListOf<MutableMap<String, Any?>>()

    /** Saved addresses as the app's models.address.Address reads them, plus "customer_id". */
    val addresses = mutableListOf<MutableMap<String, Any?>>()

    /** Access token -> customer id. */
    val tokens = mutableMapOf<String, Long>()

    /** Gives the customer a new access token (the app sends it back as "Bearer <token>"). */
    fun issueToken(customer: Customer): String =
        UUID.randomUUID().toString().also { tokens[it] = customer.id }

    /** The seed file's JSON (maps and lists), read once per state. */
    fun seed(name: String): Any? = seeds.getOrPut(name) { readJson(File(seedDir, "$name.json").readText())!! }

    @Suppress("UNCHECKED_CAST")
    fun seedList(name: String): List<Map<String, Any?>> = seed(name) as List<Map<String, Any?>>

    private val seeds = ConcurrentHashMap<String, Any>()

    /** Per-area state, made once on first use, by a call or a test: `state.area { AccountState() }`. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(key: String, make: () -> T): T = areas.getOrPut(key, make) as T

    private val areas = ConcurrentHashMap<String, Any>()
}
