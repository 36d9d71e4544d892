/*
 * Models a brand-related landing-page item, an image plus brand and cuisine fields, parsed from
 * JSON through Moshi's @Json key mappings and made Parcelable. writeToParcel and
 * CREATOR.createFromParcel share a fixed field order with no tags, so adding a property means
 * inserting the matching write and read at the same position.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ImageSpotlight(
        val image: String? = null,

        @Json(name="brand_id") override val brandId: Long = 0L,
        @Json(name="brand_name") override val brandName: String? = null,
        @Json(name="brand_image") override val brandImage: String? = null,
        @Json(name="brand_logo") override val brandLogo: String? = null,

        @Json(name="cuisine_name") override val cuisineName: String? = null,
        override val id: Long = 0L,
        override val name: String? = null,
        @Json(name="name_en") override val nameEn: String? = null,
        override val active: Boolean = false,
        override val sequence: Int = 0,
        @Json(name = "landing_page") override val landingPage: LandingPageSection? = null
) : BrandSectionItem(), Parcelable {

    /**
     * Android requires this static CREATOR field to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ImageSpotlight> {
        override fun createFromParcel(parcel: Parcel): ImageSpotlight {
            // Reads in constructor order. The two readLong calls are brandId and id, so swapping
            // their writes would silently exchange them rather than fail.
            return ImageSpotlight(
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
                    if (parcel.readInt() == 0) null else LandingPageSection.CREATOR.createFromParcel(parcel)
            )

        }

        override fun newArray(size: Int): Array<ImageSpotlight?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each write here pairs with the read at the same position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeLong(brandId)
        parcel.writeString(brandName)
        parcel.writeString(brandImage)
        parcel.writeString(brandLogo)

        parcel.writeString(cuisineName)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        // Stored as 1 or 0, and read back as true for any nonzero int.
        parcel.writeInt(if(active) 1 else 0)
        parcel.writeInt(sequence)
        // Writes a 0 flag for an absent section, or a 1 flag followed by the section's own fields
        // inline. The reader branches on that flag.
        if(landingPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            landingPage.writeToParcel(parcel, flags)
        }
    }
}
