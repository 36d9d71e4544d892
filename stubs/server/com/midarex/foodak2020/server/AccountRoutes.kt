/*
 * Server replacement (see FoodakServer): the endpoints of the app's Account area (guests,
 * customers, fooders, devices, log in, one-time codes, passwords).
 */
package com.midarex.foodak2020.server

import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import okhttp3.mockwebserver.MockResponse

/** The app's UserBody: the access token with the customer record. */
fun ServerState.userBody(customer: Customer): Map<String, Any?> =
    mapOf("jwt" to issueToken(customer), "customer" to customer.toJson())

/** The Account area's own records: `state.account`. */
class AccountState {
    /** Phone number -> the one-time code last sent to it (what the SMS would carry). */
    val otpCodes = mutableMapOf<String, String>()

    /** Customer id -> the number the customer asked for; it becomes theirs once its code is checked. */
    val pendingNumbers = mutableMapOf<Long, String>()

    /**
     * Social account id -> what the sign-in provider tells about it ("name", "email", "picture"),
     * read when an unknown account logs in, to fill the register form.
     */
    val socialProfiles = mutableMapOf<String, Map<String, String?>>()

    /** Uploaded profile pictures by file name. */
    val pictures = mutableMapOf<String, ByteArray>()

    private val random = SecureRandom()

    /** Sends a new 4-digit code to the number; the last one sent is the one that counts. */
    fun sendCode(number: String): String = "%04d".format(random.nextInt(10_000)).also { otpCodes[number] = it }
}

val ServerState.account: AccountState get() = area("account") { AccountState() }

const val NUMBER_INVALID = "Please enter a valid phone number"
const val NUMBER_TAKEN = "This phone number is already registered"
const val WRONG_LOGIN = "Wrong phone number or password"
const val WRONG_CODE = "The code you entered is incorrect"
const val WRONG_OLD_PASSWORD = "Your old password is incorrect"
const val NO_ACCOUNT = "No account uses this phone number"

/** Passwords are kept as their SHA-256. */
fun passwordHash(password: String): String =
    MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

/** A number in the E.164 form the app sends ("+97455123456"), or refused. */
private fun validNumber(number: String?): String =
    number?.takeIf { Regex("\\+[1-9]\\d{6,14}").matches(it) } ?: refuse(NUMBER_INVALID)

private fun ServerState.checkNumberFree(number: String, self: Customer?) {
    if (customers.any { it !== self && !it.guest && it.phoneNumber == number }) refuse(NUMBER_TAKEN)
}

/** The customer logged in on the caller's device: a new token, and the device id echoed back. */
private fun ServerState.loggedIn(call: Call, customer: Customer): MockResponse {
    val response = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(jsonAdapter.toJson(success(userBody(customer))))
    val deviceId = call.header("x-device-id") ?: call.header("x-device-uuid")
    return if (deviceId == null) response else response.setHeader("x-device-id", deviceId)
}

/** The fields of a form-url-encoded body. */
private val Call.urlForm: Map<String, String>
    get() = bodyText.split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

/** The bytes of a file part of a multipart body. */
private fun Call.filePart(name: String): ByteArray? {
    val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) return null
    return request.body.clone().readString(Charsets.ISO_8859_1).split("--$boundary").firstNotNullOfOrNull { part ->
        val headerEnd = part.indexOf("\r\n\r\n")
        if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"$name\"")) null
        else part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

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

    // A guest completes the profile: the name now, the number once its code is checked.
    post("api/v1/customers/register") { call ->
        val customer = call.requireCustomer()
        val name = call.string("user_nickname")?.takeIf { it.isNotBlank() } ?: refuse("Please enter your name")
        val number = validNumber(call.string("phone_number"))
        state.checkNumberFree(number, customer)
        customer.nickname = name
        state.account.pendingNumbers[customer.id] = number
        state.account.sendCode(number)
        success(customer.toJson())
    }

    // A new fooder (the caller's guest account, if any, becomes it); active once the number's code
    // is checked, so the answer carries no token yet.
    post("api/v1/customers/register-fooder") { call ->
        val caller = call.customer
        val number = validNumber(call.string("phone_number"))
        val socialId = call.string("social_account_id")
        val socialType = call.string("social_media_type")
        val password = call.string("password")
        val name = call.string("user_nickname")?.takeIf { it.isNotBlank() } ?: refuse("Please enter your name")
        val email = call.string("email")?.takeIf { it.isNotBlank() } ?: refuse("Please enter your e-mail")
        if (socialId == null && password.isNullOrBlank()) refuse("Please enter a password")
        state.checkNumberFree(number, caller)
        if (socialId != null && state.customers.any { it.active && it.socialAccountId == socialId && it.socialMediaType == socialType })
            refuse("This account is already registered")
        val customer = caller?.takeIf { it.guest }
            ?: Customer(state.nextId(), deviceId = call.header("x-device-id")).also { state.customers += it }
        customer.apply {
            nickname = name
            this.email = email
            dob = call.string("dob")
            gender = call.string("gender")
            this.password = password?.let { passwordHash(it) }
            socialAccountId = socialId
            socialMediaType = socialType
            image = call.string("social_media_profile_pic") ?: image
            guest = false
            fooder = true
            active = false
        }
        state.account.pendingNumbers[customer.id] = number
        state.account.sendCode(number)
        success(mapOf("jwt" to null, "customer" to customer.toJson()))
    }

    post("api/v1/auth/login") { call ->
        val customer = state.customers.firstOrNull {
            it.active && !it.guest && it.phoneNumber == call.string("username")
        }
        val password = call.string("password")
        if (customer == null || password == null || customer.password != passwordHash(password)) refuse(WRONG_LOGIN)
        state.loggedIn(call, customer)
    }

    // The provider's token is taken as proof of the account. An account with no customer yet is
    // answered without a token, with what the provider tells about it, so the app can register it.
    post("api/v1/auth/social-login") { call ->
        val socialId = call.string("social_account_id")?.takeIf { it.isNotBlank() } ?: refuse("The sign-in was refused")
        val socialType = call.string("social_media_type")
        if (call.string("access_token").isNullOrBlank()) refuse("The sign-in was refused")
        val customer = state.customers.firstOrNull {
            it.active && it.socialAccountId == socialId && it.socialMediaType == socialType
        }
        if (customer != null) state.loggedIn(call, customer)
        else {
            val profile = state.account.socialProfiles[socialId].orEmpty()
            success(mapOf("jwt" to null, "customer" to mapOf(
                "id" to 0, "nickname" to profile["name"], "email" to profile["email"], "image" to profile["picture"],
                "guest" to true, "active" to false, "fooder" to false,
                "social_account_id" to socialId, "social_media_type" to socialType
            )))
        }
    }

    // A right code makes the pending number the customer's and logs them in; in the forgot-password
    // flow the code stays valid, as the reset token.
    post("api/v1/customers/validate-otp") { call ->
        val number = call.string("phone_number")
        val otp = call.string("otp")
        if (number == null || otp == null || state.account.otpCodes[number] != otp) refuse(WRONG_CODE)
        if (call.json["forgot_password"] == true) success(mapOf("jwt" to null, "customer" to null))
        else {
            val customer = state.customers.firstOrNull { state.account.pendingNumbers[it.id] == number }
                ?: refuse(WRONG_CODE)
            state.checkNumberFree(number, customer)
            state.account.otpCodes.remove(number)
            state.account.pendingNumbers.remove(customer.id)
            customer.phoneNumber = number
            customer.guest = false
            customer.active = true
            success(state.userBody(customer))
        }
    }

    post("api/v1/customers/resend-otp") { call ->
        val number = call.string("phone_number")
        val known = if (call.json["forgot_password"] == true)
            state.customers.any { it.active && it.phoneNumber == number }
        else state.account.pendingNumbers.containsValue(number)
        if (number == null || !known) refuse(NO_ACCOUNT)
        state.account.sendCode(number)
        success(null)
    }

    post("api/v1/auth/forgot-password") { call ->
        val number = call.string("phone_number")
        if (number == null || state.customers.none { it.active && it.phoneNumber == number }) refuse(NO_ACCOUNT)
        state.account.sendCode(number)
        success(null)
    }

    post("api/v1/auth/reset-password") { call ->
        val number = call.string("phone_number")
        val token = call.string("reset_token")
        val password = call.string("password")?.takeIf { it.isNotBlank() } ?: refuse("Please enter a password")
        if (number == null || token == null || state.account.otpCodes[number] != token) refuse(WRONG_CODE)
        val customer = state.customers.firstOrNull { it.active && it.phoneNumber == number } ?: refuse(NO_ACCOUNT)
        state.account.otpCodes.remove(number)
        customer.password = passwordHash(password)
        success(mapOf("jwt" to null, "customer" to customer.toJson()))
    }

    put("api/v1/customers/change-password") { call ->
        val customer = call.requireCustomer()
        val old = call.string("old_password")
        if (customer.password == null || old == null || customer.password != passwordHash(old)) refuse(WRONG_OLD_PASSWORD)
        val new = call.string("new_password")?.takeIf { it.isNotBlank() } ?: refuse("Please enter a password")
        customer.password = passwordHash(new)
        success(null)
    }

    // The new number is the customer's once its code is checked (validate-otp).
    put("api/v1/customers/change-phone-number") { call ->
        val customer = call.requireCustomer()
        val number = validNumber(call.string("phone_number"))
        if (number == customer.phoneNumber) refuse("This is already your phone number")
        state.checkNumberFree(number, customer)
        state.account.pendingNumbers[customer.id] = number
        state.account.sendCode(number)
        success(customer.toJson())
    }

    // Form fields: user_nickname, dob, gender, email; each one sent is set (empty: cleared).
    post("api/v1/customers/update") { call ->
        val customer = call.requireCustomer()
        val form = call.urlForm
        form["user_nickname"]?.let { customer.nickname = it.ifBlank { refuse("Please enter your name") } }
        form["dob"]?.let { customer.dob = it.ifBlank { null } }
        form["gender"]?.let { customer.gender = it.ifBlank { null } }
        form["email"]?.let { customer.email = it.ifBlank { null } }
        success(customer.toJson())
    }

    post("api/v1/customers/update-profile-picture") { call ->
        val customer = call.requireCustomer()
        val bytes = call.filePart("image")?.takeIf { it.isNotEmpty() } ?: refuse("Please choose a picture")
        val name = "${customer.id}-${state.nextId()}.jpg"
        state.account.pictures[name] = bytes
        val base = call.request.requestUrl!!.newBuilder().encodedPath("/").query(null).build()
        customer.image = "${base}api/v1/customers/pictures/$name"
        success(customer.toJson())
    }

    get("api/v1/customers/pictures/{name}") { call ->
        val bytes = state.account.pictures[call.path("name")] ?: throw HttpError(404, "No such picture")
        MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(bytes))
    }

    // Ends the session of the token the call carries.
    get("api/v1/customers/logout") { call ->
        call.requireCustomer()
        state.tokens.remove(call.header("Authorization")?.removePrefix("Bearer "))
        success(null)
    }
}

/** A customer as the app's FoodersProfile reads it, seen by the viewer. */
fun ServerState.fooderProfile(customer: Customer, viewer: Customer?): Map<String, Any?> =
    customer.toJson() + mapOf("name" to customer.nickname) + fooderStats(customer, viewer)
