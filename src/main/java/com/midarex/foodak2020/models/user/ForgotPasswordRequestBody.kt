/*
 * Forgot-password payload carrying only the phone number, keyed phone_number.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class ForgotPasswordRequestBody(
    @Json(name = "phone_number")
    val phoneNumber: String? = null
)
