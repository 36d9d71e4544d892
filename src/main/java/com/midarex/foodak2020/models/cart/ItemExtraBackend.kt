/*
 * Extra in the form sent to the backend: the extra id and option ids under item_extra_id and
 * option_ids, without the display names that ItemExtra carries, and parcelable in the same way.
 */
package com.midarex.foodak2020.models.cart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.squareup.moshi.Json

data class ItemExtraBackend(
    @Expose
    @Json(name = "item_extra_id")
    val itemExtraId: Long = 0L,
    @Expose
    @Json(name = "option_ids")
    val optionIds: MutableList<Long> = mutableListOf()
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemExtraId)
        // This length prefix lets createFromParcel rebuild the list; an empty list writes only 0
        // and is read back as an empty list.
        parcel.writeInt(optionIds.size)
        optionIds.forEach {
            parcel.writeLong(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemExtraBackend> {
        override fun createFromParcel(parcel: Parcel): ItemExtraBackend {
            return ItemExtraBackend(
                parcel.readLong(),
                parcel.readInt().let {
                    // Reads exactly `it` longs in the order they were written, then copies them
                    // into a mutable list.
                    val l = List(it) { parcel.readLong() }
                    mutableListOf(*l.toTypedArray())
                }
            )
        }

        override fun newArray(size: Int): Array<ItemExtraBackend?> {
            return arrayOfNulls(size)
        }
    }
}
