/*
 * Describes one cashback entry from the premium API and lets it be passed between Android
 * components inside a Parcel. Moshi fills the fields from JSON and maps the snake_case keys marked
 * with @Json. writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads
 * them back in exactly that order, because a Parcel carries no field names.
 */
package com.midarex.foodak2020.models.premium

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Brand
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

/**
 * Model for Cashback response from premium api.
 */
open class CashbackPremium(
    var id: Long = 0,
    var name: String? = null,
    @Json(name = "name_en")
    var nameEn: String? = null,
    val image: String? = null,
    @Json(name = "image_without_text")
    val imageWithoutText: String? = null,
    var active: Boolean = false,
    var sequence: Int = 0,
    @Json(name = "landing_page")
    var landingPage: PremiumLandingPageSection? = null,
    val brands: List<Brand>? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(nameEn)
        out.writeString(image)
        out.writeString(imageWithoutText)
        out.writeInt(if (active) 1 else 0)
        out.writeInt(sequence)
        // Copied to a local so the compiler can smart-cast the mutable landingPage property to
        // non-null.
        val landingPage = this.landingPage
        if (landingPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            landingPage.writeToParcel(out, flags)
        }
        // The list is written as a presence flag, then its size, then one record per Brand from
        // that Brand's own writeToParcel. Two brands give 1, 2, brand, brand. Null gives a single
        // 0, and an empty list gives 1, 0, which reads back as an empty list rather than null.
        if (brands == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(brands.size)
            brands.forEach { brand ->
                brand.writeToParcel(out, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CashbackPremium> = object : Parcelable.Creator<CashbackPremium> {
            override fun createFromParcel(parcel: Parcel): CashbackPremium {
                // Kotlin evaluates the arguments left to right, so the reads follow the
                // constructor parameter order, which matches the write order above. Reordering
                // either side shifts every later value.
                return CashbackPremium(
                    parcel.readLong(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt() != 0,
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcelableCreator<PremiumLandingPageSection>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else {
                        val count = parcel.readInt()
                        val brands = ArrayList<Brand>(count)
                        for (i in 0 until count) {
                            // Each element is read with Brand.CREATOR, so it must consume exactly
                            // what Brand.writeToParcel wrote, or the fields after the list
                            // misalign.
                            brands.add(Brand.CREATOR.createFromParcel(parcel))
                        }
                        brands
                    }
                )
            }

            override fun newArray(size: Int): Array<CashbackPremium?> {
                return arrayOfNulls(size)
            }
        }
    }
}
