/*
 * Item is a menu entry that can be passed between Android components as a Parcel. writeToParcel
 * writes its fields in a fixed order, and CREATOR reads them back in that same order. Each
 * nullable Boolean or Int field is preceded by a presence flag. quantity is the only mutable
 * field, and it survives the round trip.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

data class Item(
    val id: Long = 0,
    val piece_name: String? = null,
    val piece_metric_name: String? = null,
    val piece_description_name: String? = null,
    val active: Boolean? = null,
    val plu: String? = null,
    val image: String? = null,
    val sequence: Int? = 0,
    var quantity: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                // The arguments must be read in exactly the order writeToParcel writes them,
                // because Parcel has no field names and any mismatch shifts every later value.
                return Item(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Item>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(piece_name)
        out.writeString(piece_metric_name)
        out.writeString(piece_description_name)
        // The Boolean is stored as a presence flag plus a value: null writes a single 0, false
        // writes 1 then 0, and true writes 1 then 1. The reader's first readInt decides whether a
        // second one is read.
        if (active == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (active) 1 else 0)
        }
        out.writeString(plu)
        out.writeString(image)
        // sequence uses the same flag scheme, so a null and the default 0 stay distinct after the
        // trip (null is 0, while 0 is 1 then 0).
        if (sequence == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(sequence)
        }

        out.writeInt(quantity)
    }
}
