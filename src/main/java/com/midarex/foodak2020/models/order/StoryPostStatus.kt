/*
 * Moshi matches these constants to the exact JSON strings shown, spaces and capitals included.
 */
package com.midarex.foodak2020.models.order

import com.squareup.moshi.Json

enum class StoryPostStatus {
    @Json(name = "Post it")
    POST_IT,
    @Json(name = "You missed it")
    MISSED_IT,
    @Json(name = "Posted")
    POSTED
}
