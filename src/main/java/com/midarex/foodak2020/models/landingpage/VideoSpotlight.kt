/*
 * Holds a video spotlight entry parsed by Moshi, overriding the brand, cuisine and landing page
 * fields of BrandSectionItem, and passes between Android components as a Parcelable. writeToParcel
 * and CREATOR handle fields in one fixed order, so they must change together.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class VideoSpotlight(
        val image: String? = null,
        val video: String? = null,
        @Json(name = "brand_id")
        override val brandId: Long = 0,
        @Json(name = "brand_name")
        override val brandName: String? = null,
        @Json(name = "brand_image")
        override val brandImage: String? = null,
        @Json(name = "brand_logo")
        override val brandLogo: String? = null,
        @Json(name = "cuisine_name")
        override val cuisineName: String? = null,
        override val id: Long = 0,
        override val name: String? = null,
        @Json(name = "name_en")
        override val nameEn: String? = null,
        override val active: Boolean = false,
        override val sequence: Int = 0,
        @Json(name = "landing_page")
        override val landingPage: LandingPageSection? = null) : BrandSectionItem(), Parcelable {

    /**
     * Writes the fields in constructor order, image and video first, so the reader's first two
     * strings map back onto them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(video)
        parcel.writeLong(brandId)
        parcel.writeString(brandName)
        parcel.writeString(brandImage)
        parcel.writeString(brandLogo)
        parcel.writeString(cuisineName)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        // The active flag is stored as the int 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sequence)
        // Presence flag followed by the optional landing page
        val landingPage = this.landingPage
        if (landingPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            landingPage.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0 to report no special contents, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoSpotlight> {
        override fun createFromParcel(parcel: Parcel): VideoSpotlight {
            // Reads by position in writeToParcel's order; one mismatch would shift every later
            // field. A 0 flag gives a null landing page, otherwise LandingPageSection reads its
            // own fields.
            return VideoSpotlight(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else LandingPageSection.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<VideoSpotlight?> {
            return arrayOfNulls(size)
        }
    }
}
