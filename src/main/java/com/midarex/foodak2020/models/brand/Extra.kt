package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * A group of extras of a menu item. A selection limit of 0 means that side is not set.
 */
data class Extra(
    val id: Long = 0,
    val name: String? = null,
    @Json(name = "min_selection") val minSelection: Int = 0,
    @Json(name = "max_selection") val maxSelection: Int = 0,
    val items: List<MenuOption>? = null
) : Parcelable {

    /**
     * The write order must match createFromParcel; items is a 0/1 flag, then size and options.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeInt(minSelection)
        parcel.writeInt(maxSelection)
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Extra> {
        override fun createFromParcel(parcel: Parcel): Extra {
            return Extra(
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null
                else MutableList(parcel.readInt()) { MenuOption.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<Extra?> = arrayOfNulls(size)
    }
}
