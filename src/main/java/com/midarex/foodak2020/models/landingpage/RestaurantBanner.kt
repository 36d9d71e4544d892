/*
 * Holds a restaurant banner, made of two image strings plus the common section fields, as decoded
 * by Moshi, and carries it across Parcels. The parcel puts image and imageWithoutText first, then
 * id, name, nameEn, active as 0/1, sequence, and a 0/1 flag before an optional inline
 * LandingPageSection. CREATOR reads in exactly that order.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class RestaurantBanner(
    val image: String? = null,
    @Json(name = "image_without_text")
    val imageWithoutText : String? = null,
    override val id: Long = 0,
    override val name: String? = null,
    @Json(name = "name_en")
    override val nameEn: String? = null,
    override val active: Boolean = false,
    override val sequence: Int = 0,
    @Json(name = "landing_page")
    override val landingPage: LandingPageSection? = null
) : SectionData() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(imageWithoutText)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sequence)
        if (landingPage == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // No safe call is needed here: landingPage is a final val, so the null check
            // smart-casts it.
            landingPage.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<RestaurantBanner> {
        override fun createFromParcel(parcel: Parcel): RestaurantBanner {
            // A flag of 0 yields null without reading more. Any other value reads the section
            // fields that follow.
            return RestaurantBanner(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else LandingPageSection.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RestaurantBanner?> = arrayOfNulls(size)
    }


}
