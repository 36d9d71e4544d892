/*
 * Holds one story parsed from JSON by Moshi, with @Json mapping keys such as image_url and
 * brand_name onto the Kotlin property names. @Parcelize makes it Parcelable, so a story can travel
 * in a Bundle or Intent. Only viewed and liked are var and can change after parsing.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Every property has a default, so StoryDetails() builds an empty story. The order, brand, branch
 * and customer are held as Long ids, 0 when unset.
 */
@Parcelize
data class StoryDetails(
    @Json(name = "id") val storyId: Long = 0,
    @Json(name = "image_url") val image: String? = null,
    @Json(name = "video_url") val video: String? = null,
    val caption: String? = null,
    @Json(name = "view_count") val viewCount: Int? = 0,
    @Json(name = "reorder_count") val reorderCount: Int? = 0,
    val approved: Boolean = false,
    var viewed: Boolean = false,
    var liked: Boolean = false,
    @Json(name = "customer_stories_count") val customerStoriesCount: Int? = 0,
    val items: List<Items>? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "order") val orderId: Long = 0,
    @Json(name = "brand") val brandId: Long = 0,
    @Json(name = "branch") val branchId: Long = 0,
    @Json(name = "customer") val customerId: Long = 0,
    @Json(name = "brand_name") val brandName: String? = null,
    @Json(name = "brand_image") val brandImage: String? = null,
    @Json(name = "cuisine_name") val cuisineName: String? = null,
    @Json(name = "customer_name") val customerName: String? = null,
    @Json(name = "customer_image") val customerImage: String? = null,
    @Json(name = "story_link") val storyLink: String? = null
) : Parcelable
