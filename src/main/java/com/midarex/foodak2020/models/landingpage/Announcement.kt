/*
 * Announcement model; @Json maps snake_case JSON keys, and every property has a default, so
 * Announcement() needs no arguments.
 */
package com.midarex.foodak2020.models.landingpage

import com.squareup.moshi.Json

data class Announcement(private val id: Long = 0, val name: String? = null,
                        @Json(name = "show_on_android") val showOnAndroid: Boolean = false,
                        @Json(name = "in_progress_orders") val inProgress: List<Long>? = null)
