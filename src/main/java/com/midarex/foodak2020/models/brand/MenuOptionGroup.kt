/*
 * Holds a named group of menu options so it can be passed across a Parcel. Each option is nested
 * by calling MenuOption's own writeToParcel and createFromParcel directly, so no type marker is
 * written and the reader must know the element type. The list is prefixed by a null flag, then its
 * size, so a null list and an empty list restore as different values.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable

data class MenuOptionGroup(
    val id: Long = 0,
    val name: String? = null,
    val items: List<MenuOption>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        if (items == null)
            // An empty list writes 1 then 0, so it comes back as an empty list, not null.
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            // Options are written back to back with no separators, so the reader depends on each
            // one using exactly the fields MenuOption writes.
            items.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuOptionGroup> {
        override fun createFromParcel(parcel: Parcel): MenuOptionGroup {
            val id = parcel.readLong()
            val name = parcel.readString()
            // A leading 0 marks a null list, otherwise the size and items follow
            val items = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                val newItems = ArrayList<MenuOption>(size)
                for (i in 0 until size) {
                    // Reads each option from the current position in the same order it was
                    // written; a size mismatch would shift every later field.
                    newItems.add(MenuOption.createFromParcel(parcel))
                }
                newItems
            }
            return MenuOptionGroup(id, name, items)
        }

        override fun newArray(size: Int): Array<MenuOptionGroup?> {
            return arrayOfNulls(size)
        }
    }
}
