/*
 * Report-story request body; Moshi writes storyId under the JSON key id.
 */
package com.midarex.foodak2020.models.foodershub.reportstory

import com.squareup.moshi.Json

data class ReportStoryRequestBody(
    @Json(name = "id")
    val storyId: Long = 0,
    val reason: String? = null
)
