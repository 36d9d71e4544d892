/*
 * Models one premium appetite entry from the API, with optional flags for meal times, and
 * implements Parcelable by hand. Moshi maps the snake_case JSON keys onto the fields.
 * writeToParcel lays the fields out in a fixed order, and CREATOR rebuilds the object by reading
 * that same order back, so the two methods must always change together.
 */
package com.midarex.foodak2020.models.premium

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

open class PremiumAppetite(
    var id: Long = 0L,
    var name: String? = null,
    @Json(name = "name_en")
    var nameEn: String? = null,
    val image: String? = null,
    @Json(name = "image_without_text")
    val imageWithoutText: String? = null,
    @Json(name = "for_breakfast")
    val forBreakfast: Boolean? = null,
    @Json(name = "for_snack")
    val forSnack: Boolean? = null,
    @Json(name = "for_late_night")
    val forLateNight: Boolean? = null,
    @Json(name = "for_lunch")
    val forLunch: Boolean? = null,
    @Json(name = "for_dinner")
    val forDinner: Boolean? = null,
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
        // Each nullable Boolean uses one or two ints to keep its three states apart. Null writes
        // 0, true writes 1 then 1, and false writes 1 then 0.
        if (forBreakfast == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (forBreakfast) 1 else 0)
        }
        if (forSnack == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (forSnack) 1 else 0)
        }
        if (forLateNight == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (forLateNight) 1 else 0)
        }
        if (forLunch == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (forLunch) 1 else 0)
        }
        if (forDinner == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (forDinner) 1 else 0)
        }
        // active and sequence are non-null, so they are written without a presence flag.
        out.writeInt(if (active) 1 else 0)
        out.writeInt(sequence)
        // The local copy lets the compiler smart-cast the mutable landingPage to non-null.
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
        val CREATOR: Parcelable.Creator<PremiumAppetite> = object : Parcelable.Creator<PremiumAppetite> {
            override fun createFromParcel(parcel: Parcel): PremiumAppetite {
                // Each "if (parcel.readInt() == 0) null else parcel.readInt() != 0" consumes the
                // flag, and only when the flag is non-zero does it also consume the value int,
                // mirroring the tri-state writes. Arguments are evaluated left to right, which
                // keeps the reads aligned with the writes.
                return PremiumAppetite(
                    parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt() != 0, parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcelableCreator<PremiumLandingPageSection>().createFromParcel(parcel)
                )
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires for
            // building typed arrays.
            override fun newArray(size: Int): Array<PremiumAppetite?> {
                return arrayOfNulls(size)
            }
        }
    }
}
