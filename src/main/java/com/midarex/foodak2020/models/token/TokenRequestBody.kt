/*
 * Carries a single device token, sent under the JSON key device_token.
 */
package com.midarex.foodak2020.models.token

import com.squareup.moshi.Json

data class TokenRequestBody(
    @Json(name = "device_token")
    val deviceToken: String = ""
)
