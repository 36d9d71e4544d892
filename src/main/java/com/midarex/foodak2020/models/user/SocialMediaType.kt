/*
 * Provider enum; Moshi writes each constant as its lowercase @Json name rather than the constant
 * name.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

enum class SocialMediaType {
    @Json(name = "facebook")
    FACEBOOK,

    @Json(name = "google")
    GOOGLE,

    @Json(name = "email")
    EMAIL
}
