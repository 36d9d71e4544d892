/*
 * Holds one menu option so it can be passed across a Parcel. writeToParcel writes id, name, plu
 * and price in that order, and CREATOR reads them back in the same order, so both must change
 * together.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

data class MenuOption(
    val id: Long = 0,
    val name: String? = null,
    val plu: String? = null,
    val price: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The strings may be null; writeString and readString carry null through unchanged.
        parcel.writeString(name)
        parcel.writeString(plu)
        parcel.writeString(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuOption> {
        override fun createFromParcel(parcel: Parcel): MenuOption {
            return MenuOption(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MenuOption?> {
            return arrayOfNulls(size)
        }
    }

}
