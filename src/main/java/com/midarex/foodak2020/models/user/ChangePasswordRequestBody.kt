/*
 * Password change payload pairing the old and new passwords under snake_case JSON keys.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class ChangePasswordRequestBody(
    @Json(name = "old_password")
    val oldPassword: String? = null,
    @Json(name = "new_password")
    val newPassword: String? = null
)
