/*
 * Room entity for table user_location that Moshi also serializes, keyed by locationId; coordinates
 * and zone id are nullable, and the embedded Address spreads its columns into the same row.
 */
package com.midarex.foodak2020.models.user

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.midarex.foodak2020.models.address.Address
import com.squareup.moshi.JsonClass

@Entity(tableName = "user_location")
@JsonClass(generateAdapter = true)
open class UserLocation(
	@PrimaryKey
	@ColumnInfo(name = "locationId") val locationId: Long = 0,
	@ColumnInfo var name: String = "",
	@ColumnInfo var latitude: Double? = null,
	@ColumnInfo var longitude: Double? = null,
	@ColumnInfo var deviceLat: Double? = null,
	@ColumnInfo var deviceLng: Double? = null,
	@ColumnInfo var locationZoneId: Long? = null,
	@Embedded var address: Address? = null
)
