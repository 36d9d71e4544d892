/*
 * OTP resend payload of a phone number plus a nullable flag serialized under the key
 * forgot_password.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class ResendFooderUserOtpRequestBody(
    @Json(name = "phone_number")
    val phoneNumber: String? = null,
    @Json(name = "forgot_password")
    val isForgetPassword: Boolean? = null
)
