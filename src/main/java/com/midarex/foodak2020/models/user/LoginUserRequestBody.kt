/*
 * Login payload; phoneNumber is sent under the JSON key username, not phone_number.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class LoginUserRequestBody(
    @Json(name = "username")
    val phoneNumber: String? = null,
    @Json(name = "password")
    val password: String? = null
)
