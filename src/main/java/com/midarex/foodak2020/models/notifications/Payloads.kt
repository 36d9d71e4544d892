/*
 * Models the details attached to a notification, read with Moshi, whose @Json annotations map each
 * snake_case JSON key to a camelCase property.
 */
package com.midarex.foodak2020.models.notifications

import com.squareup.moshi.Json

data class Payloads(
    val id: Long = 0,
    @Json(name = "notification_type") val notificationType: String? = null,
    @Json(name = "restaurant_name_ar") val restaurantNameAr: String? = null,
    @Json(name = "restaurant_name_en") val restaurantNameEn: String? = null,
    @Json(name = "brand_logo_url") val brandLogoUrl: String? = null,
    @Json(name = "order_id") val orderId: Int? = null,
    @Json(name = "order_type") val orderType: String? = null,
    @Json(name = "order_status") val orderStatus: String? = null,
    @Json(name = "branch_name_ar") val branchNameAr: String? = null,
    @Json(name = "brand_name_ar") val brandNameAr: String? = null,
    @Json(name = "branch_name_en") val branchNameEn: String? = null,
    @Json(name = "brand_name_en") val brandNameEn: String? = null,
    @Json(name = "follower_id") val followerId: Int? = null,
    @Json(name = "following_name") val followingName: String? = null,
    @Json(name = "following_image") val followingImage: String? = null,
    @Json(name = "following_id") val followingId: Int? = null,
    @Json(name = "follower_name") val followerName: String? = null,
    @Json(name = "follower_image") val followerImage: String? = null
)
