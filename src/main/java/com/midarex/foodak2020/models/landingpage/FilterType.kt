/*
 * Lists the landing-page filter kinds, each paired with a numeric value. Instances are parcelled
 * by constant name, while fromInt looks a constant up by its numeric value.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable

enum class FilterType(val value: Long) : Parcelable {
    MADE_IN_QATAR(1),
    UNDER_30_MIN(2),
    PREMIUM(3),
    DEALS(4),
    PICK_UP(5),
    CAKES(6),
    PARTY(7),
    POCKET_FRIENDLY(8),
    BREAKFAST(9),
    LUNCH(10),
    DINNER(11),
    DESSERT(12);

    /**
     * Because the constant's name is written, reordering the constants keeps old parcels readable,
     * but renaming one does not.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterType> = object : Parcelable.Creator<FilterType> {
            override fun createFromParcel(parcel: Parcel): FilterType {
                // valueOf throws IllegalArgumentException for an unknown name, and !! throws if
                // the string is null.
                return FilterType.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FilterType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * For example, fromInt(4) returns DEALS. An unmatched value makes first throw
         * NoSuchElementException.
         */
        fun fromInt(value: Long) = FilterType.values().first { it.value == value }
    }
}
