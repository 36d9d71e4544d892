/*
 * Describes one landing-page section as decoded by Moshi, with name_en mapped to nameEn, and
 * parcels it field by field. Its numeric id is private and is exposed only through type.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class LandingPageSection(
    private val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val active: Boolean = false,
    @Json(name = "name_en") val nameEn: String? = null,
    val sequence: Int = 0
) : Parcelable {

    /**
     * Recomputed on each read. An id with no matching LandingPageType falls back to NONE, so id 99
     * gives NONE.
     */
    val type: LandingPageType
        get() = LandingPageType.fromInt(id)


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id, name, description, active, nameEn, sequence, and createFromParcel reads in the
     * same order. LandingPageFilter and RestaurantBanner embed this output directly after their
     * presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(nameEn)
        parcel.writeInt(sequence)
    }

    companion object CREATOR : Parcelable.Creator<LandingPageSection> {
        override fun createFromParcel(parcel: Parcel): LandingPageSection {
            return LandingPageSection(
                parcel.readInt(), parcel.readString(), parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LandingPageSection?> = arrayOfNulls(size)
    }

}
