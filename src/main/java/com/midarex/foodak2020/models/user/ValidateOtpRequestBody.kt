/*
 * JSON body pairing a phone number with an OTP; forgotOTP travels under key forgot_password, and
 * all fields default to null.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ValidateOtpRequestBody(
    @Json(name = "phone_number") val phoneNumber: String? = null,
    @Json(name = "otp") val otp: String? = null,
    @Json(name = "forgot_password") val forgotOTP: Boolean? = null
)
