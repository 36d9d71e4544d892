/*
 * Password reset payload combining phone number, reset token and new password under snake_case
 * keys.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class ResetPasswordRequestBody(
    @Json(name = "phone_number")
    val phoneNumber: String? = null,
    @Json(name = "reset_token")
    val resetToken: String? = null,
    @Json(name = "password")
    val password: String? = null
)
