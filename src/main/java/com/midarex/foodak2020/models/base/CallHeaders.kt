/*
 * Holds the header values for API calls as a Room entity that Moshi can also serialize. toMap
 * turns the instance into a header-name map through the generated JSON adapter, using the @Json
 * names as keys.
 */
package com.midarex.foodak2020.models.base

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@Entity
@JsonClass(generateAdapter = true)
data class CallHeaders(
    @Json(name = "x-device-uuid")
    var deviceUUID: String? = null,
    @Json(name = "Authorization")
    var auth: String? = null,
    var token: String? = null,
    @Json(name = "x-device-id")
    var deviceId: String? = null,
    @Json(name = "x-locale")
    var locale: String? = null,
    @Json(name = "x-token")
    var firebaseToken: String? = null,
    @Json(name = "x-version")
    var version: String = "2.30.7",
    @Json(name = "x-type")
    val type: String = "android",
    @Json(name = "x-lng")
    var lng: Double? = null,
    @Json(name = "x-lat")
    var lat: Double? = null,
    @PrimaryKey val id: Long = 0
) {
    /**
     * Builds the map by serializing this instance to a JSON value tree and copying its entries. If
     * the cast yields null, an empty map is used instead.
     */
    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map.putAll(
            Moshi.Builder().build().adapter(CallHeaders::class.java).toJsonValue(this) as
                    Map<String, String>? ?: HashMap()
        )
        // The Room key and the token entry are dropped, so neither appears in the returned map.
        map.remove("id")
        map.remove("token")

        // The device id takes the place of the uuid header when both are present
        if (map.containsKey("x-device-id")) {
            map.remove("x-device-uuid")
        }
        return map
    }
}
