/*
 * Lists the kinds of landing-page section with their numeric codes. fromInt maps a code to a
 * constant, while parceling writes the constant's name rather than its code.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable

enum class LandingPageType(val value: Int) : Parcelable {
    NONE(0),
    TASTES_FROM_THE_WORLD(1),
    FIND_YOUR_APPETITE(2),
    CATEGORIES(3),
    VIDEO_SPOTLIGHT(4),
    IMAGES_SPOTLIGHT(5),
    NEW_ON_FOODAK(6),
    PREMIUM(7),
    FOODAK_EXCLUSIVE(8),
    TOP_BRANDS(9),
    STORY(10),
    DEALS_FOR_YOU(11),
    RESTAURANT_BANNER(12),
    CASHBACK(13);

    companion object {
        /**
         * Scans the constants in order. Any unknown code, including a negative one, yields NONE
         * instead of throwing.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.value == value } ?: NONE

        @JvmField
        val CREATOR = object : Parcelable.Creator<LandingPageType> {
            override fun createFromParcel(parcel: Parcel): LandingPageType {
                // Reads back the name written by writeToParcel. A null or unrecognised name
                // throws.
                return LandingPageType.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<LandingPageType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

}
