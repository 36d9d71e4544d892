/*
 * Pairs an optional Extra with its chosen MenuOption list and moves both through Android Parcels.
 * writeToParcel writes a 0/1 presence flag before each field, and for the list also its size
 * followed by each option; the parcel constructor reads that same sequence back in the same order,
 * so the two must change together.
 */
package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Extra
import com.midarex.foodak2020.models.brand.MenuOption
import com.squareup.moshi.Json

data class ItemExtra(
        val extra: Extra? = null,
        @Json(name = "extra_items")val extraItems: List<MenuOption>? = ArrayList()
) : Parcelable {
    /**
     * A 0 flag yields null; otherwise the value follows, so a null list stays null instead of
     * becoming empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt().let { exists ->
                if (exists == 0) null
                else Extra.CREATOR.createFromParcel(parcel)
            }, parcel.readInt().let { exists ->
        if (exists != 0) {
            val itmOptionSize = parcel.readInt()
            ArrayList<MenuOption>(itmOptionSize).apply {
                for (x in 0 until itmOptionSize) {
                    this.add(MenuOption.CREATOR.createFromParcel(parcel))
                }
            }
        } else return@let null
    })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Writes flag 1 then the Extra's own bytes, or a lone 0 when null, matching the
            // constructor's first readInt.
            extra?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)

            extraItems?.let {
                parcel.writeInt(1) // to indicate menu options exists in list
                parcel.writeInt(it.size) // writing list size
                for (option in it) { // looping for list size and writing MenuOption object at each index
                    option.writeToParcel(parcel, flags)
                }
            } ?: parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemExtra> {
        override fun createFromParcel(parcel: Parcel): ItemExtra {
            return ItemExtra(parcel)
        }

        override fun newArray(size: Int): Array<ItemExtra?> {
            return arrayOfNulls(size)
        }
    }
}
