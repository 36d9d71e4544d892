package com.midarex.foodak2020.models.address

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so it can travel in a Bundle; as an open class, not a data class, two instances
 * compare by identity. JSON key "location" fills locationDetails, separate from "location_name".
 */
@Entity
@Parcelize
open class Address(
    /**
     * The address id.
     */
    @PrimaryKey val id: Long = 0,

    @Embedded val zone: Zone? = null, //will be null if no zone was assigned to this address

    /**
     * an address nickname assigned by the user e.g. "My home"
     */
    val nickname: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val type: String? = null,
    val building: String? = null,
    val street: String? = null,
    val floor: String? = null,

    @param:Json(name = "office_name")
    val officeName: String? = null,
    val apartment: String? = null,
    val compound: String? = null,
    val house: String? = null,
    val instruction: String? = null,
    @param:Json(name = "location")
    val locationDetails: String? = null,
    @param:Json(name = "location_name")
    val locationName: String? = null,
    @param:Json(name = "zone_number")
    val zoneNumber: String? = null
) : Parcelable
