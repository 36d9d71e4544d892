/*
 * Models a premium brand grouped by country, together with its cuisines, and implements Parcelable
 * by hand so it can travel inside a Parcel. Moshi reads JSON into the fields and maps the
 * snake_case keys. writeToParcel writes the fields in a fixed sequence, and CREATOR reads that
 * same sequence back.
 */
package com.midarex.foodak2020.models.premium

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.filters.Cuisine
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

open class PremiumByCountryBrand(
    var id: Long = 0L,
    var name: String? = null,
    @Json(name = "name_en")
    var nameEn: String? = null,
    val image: String? = null,
    @Json(name = "image_without_text")
    val imageWithoutText: String? = null,
    val cuisines: List<Cuisine>? = null,
    var active: Boolean = false,
    var sequence: Int = 0,
    @Json(name = "landing_page")
    var landingPage: PremiumLandingPageSection? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(nameEn)
        out.writeString(image)
        out.writeString(imageWithoutText)
        // The cuisine list is written as a flag, a size, and one record per Cuisine from its own
        // writeToParcel, which must match Cuisine.CREATOR on the read side. Null writes just 0. An
        // empty list writes 1, 0 and comes back empty rather than null.
        if (cuisines == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(cuisines.size)
            cuisines.forEach { cuisine -> cuisine.writeToParcel(out, flags) }
        }
        out.writeInt(if (active) 1 else 0)
        out.writeInt(sequence)
        val landingPage = this.landingPage
        if (landingPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            landingPage.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumByCountryBrand> = object : Parcelable.Creator<PremiumByCountryBrand> {
            override fun createFromParcel(parcel: Parcel): PremiumByCountryBrand {
                return PremiumByCountryBrand(
                    parcel.readLong(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    if (parcel.readInt() == 0) null else {
                        val count = parcel.readInt()
                        val cuisines = ArrayList<Cuisine>(count)
                        for (i in 0 until count) {
                            cuisines.add(Cuisine.CREATOR.createFromParcel(parcel))
                        }
                        cuisines
                    },
                    parcel.readInt() != 0, parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcelableCreator<PremiumLandingPageSection>().createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<PremiumByCountryBrand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
