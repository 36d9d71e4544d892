package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

/**
 * An ingredient of a menu item. A mandatory one cannot be removed. A data class, so the
 * customize screen's HashSet finds equal ingredients.
 */
data class Ingredient(
    val id: Long = 0,
    val name: String? = null,
    val mandatory: Boolean = false
) : Parcelable {

    /**
     * Written id, name, mandatory; createFromParcel reads them back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeInt(if (mandatory) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Ingredient> {
        override fun createFromParcel(parcel: Parcel): Ingredient {
            return Ingredient(parcel.readLong(), parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Ingredient?> = arrayOfNulls(size)
    }
}
