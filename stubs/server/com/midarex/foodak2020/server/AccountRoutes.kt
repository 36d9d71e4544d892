/*
 * Server replacement (see FoodakServer): the endpoints of the app's Account area (guests,
 * customers, fooders, devices).
 */
package com.midarex.foodak2020.server

import okhttp3.mockwebserver.MockResponse

/** The app's UserBody: the access token with the customer record. */
fun ServerState.userBody(customer: Customer): Map<String, Any?> =
    mapOf("jwt" to issueToken(customer), "customer" to customer.toJson())

internal fun Routes.account() {
    // A device gets one guest account; setting it up again logs the same guest in anew.
    post("api/v1/guests/setup") { call ->
        val deviceId = call.header("x-device-id") ?: call.header("x-device-uuid") ?: refuse("Missing device id")
        val guest = state.customers.firstOrNull { it.guest && it.deviceId == deviceId }
            ?: Customer(state.nextId(), deviceId = deviceId).also { state.customers += it }
        MockResponse().setHeader("x-device-id", deviceId).setHeader("Content-Type", "application/json")
            .setBody(jsonAdapter.toJson(success(state.userBody(guest))))
    }

    get("api/v1/customers/details") { call -> success(call.requireCustomer().toJson()) }

    get("api/v1/fooders/details") { call -> success(state.fooderProfile(call.requireCustomer(), call.customer)) }

    post("api/v1/devices/update-token") { call ->
        call.requireCustomer().firebaseToken = call.string("device_token")
        success(null)
    }
}

/** A customer as the app's FoodersProfile reads it, seen by the viewer. */
fun ServerState.fooderProfile(customer: Customer, viewer: Customer?): Map<String, Any?> =
    customer.toJson() + mapOf("name" to customer.nickname)
