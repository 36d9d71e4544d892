/*
 * Social login payload of account id, access token and provider type; the type is written using
 * SocialMediaType's @Json names.
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.Json

data class SocialLoginRequestBody(
    @Json(name = "social_account_id")
    val socialAccountId: String? = null,
    @Json(name = "access_token")
    val accessToken: String? = null,
    @Json(name = "social_media_type")
    val socialMediaType: SocialMediaType? = null
)
