/*
 * Holds a preparation time as English and Arabic labels plus an exact value; Moshi decodes it and
 * it also passes through a Parcel. writeToParcel and createFromParcel must keep the same order:
 * two strings, then one long.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PreparationTime(
    @Json(name = "name_en")
    val nameEn: String? = null,
    @Json(name = "name_ar")
    val nameAr: String? = null,
    @Json(name = "exact_time")
    val exactTime: Long = 0L
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameEn)
        parcel.writeString(nameAr)
        parcel.writeLong(exactTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreparationTime> = object : Parcelable.Creator<PreparationTime> {
            override fun createFromParcel(parcel: Parcel): PreparationTime {
                return PreparationTime(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong()
                )
            }

            // Returns an array of the requested size filled with nulls, which the
            // Parcelable.Creator contract uses when a typed array is being built.
            override fun newArray(size: Int): Array<PreparationTime?> {
                return arrayOfNulls(size)
            }
        }
    }
}
