/*
 * Holds one weekday's opening hours, with an optional second time range, and is decoded by Moshi
 * and written to and read from an Android Parcel. writeToParcel and createFromParcel must handle
 * the same six fields in the same order, because a Parcel stores no field names.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class OpeningHours(
    val from: String? = null,
    val to: String? = null,
    @Json(name = "second_from")
    val secondFrom: String? = null,
    @Json(name = "second_to")
    val secondTo: String? = null,
    @Json(name = "day_off")
    val dayOff: Boolean = false,
    val day: WeekDay = WeekDay.MONDAY
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeString(secondFrom)
        parcel.writeString(secondTo)
        // The boolean is written as an int, 1 for true, and any nonzero value reads back as true.
        parcel.writeInt(if (dayOff) 1 else 0)
        // The day is stored by its enum name, and valueOf throws if the name read back matches no
        // WeekDay.
        parcel.writeString(day.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpeningHours> = object : Parcelable.Creator<OpeningHours> {
            override fun createFromParcel(parcel: Parcel): OpeningHours =
                OpeningHours(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    WeekDay.valueOf(parcel.readString()!!)
                )

            override fun newArray(size: Int): Array<OpeningHours?> =
                arrayOfNulls(size)
        }
    }
}
