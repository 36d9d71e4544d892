/*
 * Holds a zone's id and name, read from JSON and embedded in stored addresses.
 */
package com.midarex.foodak2020.models.address

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * JSON "id" and "name" map to zoneId and zoneName, so the embedded columns don't clash with
 * Address.id.
 */
@Parcelize
data class Zone(
    @param:Json(name = "id")
    val zoneId: Long = 0,

    @param:Json(name = "name")
    val zoneName: String? = null
) : Parcelable
