/*
 * Holds a story as decoded by Moshi, with snake_case JSON keys mapped to camelCase fields; absent
 * fields take the defaults shown.
 */
package com.midarex.foodak2020.models.foodershub.addstory

import com.squareup.moshi.Json

data class AddStory(
    val id: Long = 0,
    @Json(name = "image_url")
    val image: String? = null,
    @Json(name = "video_url")
    val video: String? = null,
    val caption: String? = null,
    @Json(name = "view_count")
    val viewCount: Int = 0,
    val approved: Boolean = false,
    val items: List<Items>? = null
)
