/*
 * Carries one cuisine filter, decoded by Moshi with JSON "id" mapped to key, and passed between
 * Android components as a Parcelable.
 */
package com.midarex.foodak2020.models.filters

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Cuisine(
    @Json(name = "id")
    val key: String? = null,
    val name: String = ""
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cuisine> {
        override fun createFromParcel(parcel: Parcel): Cuisine {
            // Reads key then name, the same order writeToParcel writes them; name is always
            // written non-null, so the assertion holds.
            return Cuisine(parcel.readString(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Cuisine?> {
            return arrayOfNulls(size)
        }
    }
}
