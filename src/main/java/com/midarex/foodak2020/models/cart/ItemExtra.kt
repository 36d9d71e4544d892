/*
 * Extra chosen for a cart item: the extra's id, the chosen option ids and their display names,
 * passed between Android components as a Parcelable. optionNames has no @Expose.
 */
package com.midarex.foodak2020.models.cart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class ItemExtra(@Expose val itemExtraId: Long = 0L, @Expose val optionIds : MutableList<Long> = mutableListOf(),  var optionNames: MutableList<String> = mutableListOf()) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemExtraId)
        // The count comes before the ids so createFromParcel knows how many longs follow; ids [5,
        // 9] are written as 2, 5, 9.
        parcel.writeInt(optionIds.size)
        optionIds.forEach {
            parcel.writeLong(it)
        }
        parcel.writeStringList(optionNames)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemExtra> {
        override fun createFromParcel(parcel: Parcel): ItemExtra {
            return ItemExtra(
                parcel.readLong(),
                parcel.readInt().let {
                    val l = List(it){parcel.readLong()}
                    mutableListOf(*l.toTypedArray())
                },
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<ItemExtra?> {
            return arrayOfNulls(size)
        }
    }

}
