/*
 * Models the deals section of the landing page, with images and five meal-time flags that can each
 * be true, false or absent. Moshi fills it from JSON, and it is passed between Android components
 * as a Parcelable. Each flag is parcelled as a presence int followed by a value int, so null
 * survives the round trip. The Parcel constructor and writeToParcel must keep the same field
 * order, because the Parcel holds only positional values. Unlike the other fields, id, name and
 * nameEn are var and can be reassigned after construction.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class DealsForYou(
        val image: String? = null,
        @Json(name = "image_without_text") val imageWithoutText: String? = null,
        @Json(name = "for_breakfast") val forBreakfast: Boolean? = null,
        @Json(name = "for_snack") val forSnack: Boolean? = null,
        @Json(name = "for_late_night") val forLateNight: Boolean? = null,
        @Json(name = "for_lunch") val forLunch: Boolean? = null,
        @Json(name = "for_dinner") val forDinner: Boolean? = null,
        override var id: Long = 0,
        override var name: String? = null,
        @Json(name = "name_en") override var nameEn: String? = null,
        override val active: Boolean = false,
        override val sequence: Int = 0,
        @Json(name = "landing_page") override val landingPage: LandingPageSection? = null
) : SectionData(), Parcelable {
    /**
     * The flags are read in the order breakfast, snack, late night, lunch, dinner, which matches
     * the order of the writes below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            // nullable booleans: presence flag, then the value
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt().let {
                // A 0 flag gives null and leaves the rest of the parcel untouched.
                if (it == 0) null
                else LandingPageSection.CREATOR.createFromParcel(parcel)
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(imageWithoutText)
        // The three states are written as follows: true writes 1 then 1, false writes 1 then 0,
        // and null writes only 0.
        forBreakfast.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // The snack flag comes second, matching the second nullable-boolean read in the
        // constructor.
        forSnack.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // The late-night flag is third, so it comes before lunch even though the constructor
        // parameters list lunch after it.
        forLateNight.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // The lunch flag is fourth, matching the fourth read.
        forLunch.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // The dinner flag is last of the five, just before id is written as a long.
        forDinner.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        // The shared SectionData fields follow the flags in the order id, name, nameEn, active and
        // sequence.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sequence)
        // This is the same flag-then-body scheme the constructor reads for the nested
        // LandingPageSection.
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

    companion object CREATOR : Parcelable.Creator<DealsForYou> {
        override fun createFromParcel(parcel: Parcel): DealsForYou {
            return DealsForYou(parcel)
        }

        override fun newArray(size: Int): Array<DealsForYou?> {
            return arrayOfNulls(size)
        }
    }
}
