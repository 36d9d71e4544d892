/*
 * Pairs an id with an optional Item, parcelable and mapped by Moshi.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class StoryItems(
    @Json(name = "id") val id: Long = 0,
    val item: Item? = null
) : Parcelable
