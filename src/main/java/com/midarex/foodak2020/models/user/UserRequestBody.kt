/*
 * Moshi maps each property to a JSON key, and @Parcelize lets the same object travel in a Bundle
 * or Intent; every field is nullable and defaults to null, so callers set only what a request
 * needs.
 */
package com.midarex.foodak2020.models.user

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * nickName goes out as user_nickname, the only key that is not simply the snake_case form of its
 * property name.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class UserRequestBody(
    @Json(name = "user_nickname") val nickName: String? = null,
    @Json(name = "dob") val dob: String? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "phone_number") val phoneNumber: String? = null,
    @Json(name = "nationality") val nationality: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "password") val password: String? = null,
    @Json(name = "social_account_id") val socialAccountId: String? = null,
    @Json(name = "social_media_type") val socialMediaType: SocialMediaType? = null,
    @Json(name = "social_media_profile_pic") val socialMediaProfilePic: String? = null
) :
    Parcelable
