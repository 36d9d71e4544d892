/*
 * Holds one landing-page filter entry decoded by Moshi and carries it across Android Parcels.
 * writeToParcel and CREATOR.createFromParcel must use the same order: id, name, nameEn, active as
 * 0/1, sequence, then a 0/1 presence flag and the optional nested LandingPageSection.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class LandingPageFilter(
    override var id: Long = 0,
    override var name: String? = null,
    @Json(name = "name_en")
    override var nameEn: String? = null,
    override val active: Boolean = false,
    override val sequence: Int = 0,
    @Json(name = "landing_page")
    override val landingPage: LandingPageSection? = null
) : SectionData() {
    /**
     * Computed from id on every read and not written to the parcel.
     */
    val type: FilterType
        get() = FilterType.fromInt(id)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(nameEn)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sequence)
        // The flag lets the reader tell null from a section. The section's fields follow inline
        // with no length prefix, so LandingPageSection's writer and reader must stay in step with
        // this code.
        if (landingPage == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            landingPage?.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LandingPageFilter> {
        override fun createFromParcel(parcel: Parcel): LandingPageFilter {
            // Arguments are read in constructor order, which matches the write order. Any flag
            // value other than 0 counts as true.
            return LandingPageFilter(
                parcel.readLong(), parcel.readString(),
                parcel.readString(), parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else LandingPageSection.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LandingPageFilter?> = arrayOfNulls(size)
    }

}
