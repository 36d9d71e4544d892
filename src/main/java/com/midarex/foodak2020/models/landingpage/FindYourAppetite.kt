/*
 * Models one landing-page item read from JSON by Moshi, with @Json mapping snake_case keys onto
 * the properties, and lets it travel between Android components as a Parcelable. writeToParcel
 * flattens every property in constructor order, and CREATOR.createFromParcel reads them back by
 * position in that same order. The two methods must change together, because a single reordered or
 * missing write shifts every later read.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FindYourAppetite(
    val image: String? = null,
    @Json(name = "image_without_text") val imageWithoutText: String? = null,
    @Json(name = "for_breakfast") val forBreakfast: Boolean? = null,
    @Json(name = "for_snack") val forSnack: Boolean? = null,
    @Json(name = "for_late_night") val forLateNight: Boolean? = null,
    @Json(name = "for_lunch") val forLunch: Boolean? = null,
    @Json(name = "for_dinner") val forDinner: Boolean? = null,

    override var id: Long = 0L,
    override var name: String? = null,
    @Json(name="name_en") override var nameEn: String? = null,
    override val active: Boolean = false,
    override val sequence: Int = 0,
    @Json(name = "landing_page") override val landingPage: LandingPageSection? = null
) : SectionData(), Parcelable {

    /**
     * Android finds a Parcelable's factory through a static field named CREATOR, which naming the
     * companion object this way supplies.
     */
    companion object CREATOR : Parcelable.Creator<FindYourAppetite> {
        override fun createFromParcel(parcel: Parcel): FindYourAppetite {
            // Arguments are positional and must follow writeToParcel's order. Each nullable
            // Boolean first reads a presence int, where 0 means null and consumes nothing more;
            // otherwise the next int holds the value, so forSnack = false round-trips as 1 then 0.
            return FindYourAppetite(
                parcel.readString(),
                parcel.readString(),
                parcel.run { if(readInt() == 0) null else readInt() != 0 },
                parcel.run { if(readInt() == 0) null else readInt() != 0 },
                parcel.run { if(readInt() == 0) null else readInt() != 0 },
                parcel.run { if(readInt() == 0) null else readInt() != 0 },
                parcel.run { if(readInt() == 0) null else readInt() != 0 },
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.run { if(readInt() != 0) LandingPageSection.CREATOR.createFromParcel(parcel) else null }
            )
        }

        /**
         * The framework calls this for typed arrays and fills in the empty slots itself.
         */
        override fun newArray(size: Int): Array<FindYourAppetite?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(imageWithoutText)
        // Writes either a single 0 for null, or 1 followed by the value, so the reader knows
        // whether a second int follows.
        forBreakfast?.let { parcel.writeInt(1); parcel.writeInt(if(it) 1 else 0) } ?: parcel.writeInt(0)
        forSnack?.let { parcel.writeInt(1); parcel.writeInt(if(it) 1 else 0) } ?: parcel.writeInt(0)
        forLateNight?.let { parcel.writeInt(1); parcel.writeInt(if(it) 1 else 0) } ?: parcel.writeInt(0)
        forLunch?.let { parcel.writeInt(1); parcel.writeInt(if(it) 1 else 0) } ?: parcel.writeInt(0)
        forDinner?.let { parcel.writeInt(1); parcel.writeInt(if(it) 1 else 0) } ?: parcel.writeInt(0)

        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        // Boolean stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if(active) 1 else 0)
        parcel.writeInt(sequence)
        // The nested section is written into the same parcel after a presence flag, so the reader
        // checks the flag before calling LandingPageSection.CREATOR.
        landingPage?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags)} ?: parcel.writeInt(0)

    }


}
