/*
 * Models a landing-page section that carries two image URLs and a list of Brand entries. Moshi
 * fills it from JSON, with @Json mapping the snake_case keys. It also travels between Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, because a Parcel stores bare values with no field tags. The nullable
 * list and the nullable LandingPageSection are each preceded by an int flag, where 0 means null.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Brand
import com.squareup.moshi.Json

data class CashbackBrand(
        val image: String? = null,
        @Json(name = "image_without_text") val imageWithoutText: String? = null,
        val brands: List<Brand>? = null,
        override val id: Long = 0,
        override val name: String? = null,
        @Json(name = "name_en") override val nameEn: String? = null,
        override val active: Boolean = false,
        override val sequence: Int = 0,
        @Json(name = "landing_page") override val landingPage: LandingPageSection? = null
) : SectionData(), Parcelable {
    /**
     * Rebuilds an instance in writeToParcel's order: strings, brand list, id, names, active,
     * sequence and then landingPage.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            // presence flag, then the list size and its items
            parcel.readInt().let {
                if (it == 0) null
                else {
                    // Only read when the flag was non-zero, so a null list consumes just one int.
                    val size = parcel.readInt()
                    ArrayList<Brand>(size).apply {
                        for (i in 0 until size) {
                            add(Brand.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            },
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt().let {
                // A 0 flag yields null without consuming any LandingPageSection data.
                if (it == 0) null
                else LandingPageSection.CREATOR.createFromParcel(parcel)
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(imageWithoutText)
        // Null and empty stay distinct: null writes just 0, while an empty list writes 1 then 0
        // and reads back as an empty ArrayList.
        brands.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // Example: two brands write 1, then 2, then each Brand's own fields in sequence.
                parcel.writeInt(it.size)
                it.forEach { brand -> brand.writeToParcel(parcel, flags) }
            }
        }
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        // Stored as 1 or 0 because the reader treats any non-zero int as true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sequence)
        landingPage.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CashbackBrand> {
        override fun createFromParcel(parcel: Parcel): CashbackBrand {
            return CashbackBrand(parcel)
        }

        override fun newArray(size: Int): Array<CashbackBrand?> {
            return arrayOfNulls(size)
        }
    }
}
