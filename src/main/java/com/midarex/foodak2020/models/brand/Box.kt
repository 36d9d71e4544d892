package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

/**
 * The box of a box item: the pieces the user fills it with. items is mutable because the box
 * screen counts each piece's quantity on it.
 */
data class Box(
    val id: Long = 0,
    val items: MutableList<Item>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Box> {
        override fun createFromParcel(parcel: Parcel): Box {
            return Box(
                parcel.readLong(),
                if (parcel.readInt() == 0) null
                else MutableList(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<Box?> = arrayOfNulls(size)
    }
}
