/*
 * Models one story entry as a Parcelable, with Moshi @Json names mapping snake_case keys such as
 * image_url, view_count and created_at onto the properties. It holds the ids of the linked order,
 * brand, branch and customer as Long values.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * viewCount is a nullable Int that defaults to 0, so readers must still handle null. createdAt
 * stays the raw String, with no date parsing here.
 */
@Parcelize
data class StoryItem(
    @Json(name = "id")
    val storyId : Long = 0,
    @Json(name = "image_url")
    val image : String? = null,
    @Json(name = "video_url")
    val video : String? = null,
    val caption : String? = null,
    @Json(name = "view_count")
    val viewCount : Int? = 0,
    val approved : Boolean = false,
    val items: List<Items>? = null,
    @Json(name = "created_at")
    val createdAt : String? = null,
    @Json(name = "order")
    val orderId : Long = 0,
    @Json(name = "brand")
    val brandId : Long = 0,
    @Json(name = "branch")
    val branchId : Long = 0,
    @Json(name = "customer")
    val customerId : Long = 0,
    @Json(name = "brand_name")
    val brandName : String? = null,
    @Json(name = "brand_image")
    val brandImage : String? = null,
    @Json(name = "cuisine_name")
    val cuisineName : String? = null,
    @Json(name = "customer_name")
    val customerName : String? = null,
    @Json(name = "customer_image")
    val customerImage : String? = null
) : Parcelable
