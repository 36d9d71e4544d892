/*
 * Cart item box holding an id, a quantity and an option id. It is mapped to JSON under the same
 * keys by both Gson and Moshi, and passed between Android components as a Parcelable.
 */
package com.midarex.foodak2020.models.cart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class ItemBox(
    @SerializedName("item_box_id")
    @Expose
    @Json(name = "item_box_id")
    val id: Long = 0L, @Expose
    val quantity: Int = 0, @SerializedName("item_box_option_id")
    @Expose
    @Json(name = "item_box_option_id")
    val optionId: Long = 0L
) : Parcelable {

    /**
     * Writes id, quantity and optionId in that order, and createFromParcel reads them back in the
     * same order, so a field added or moved here must be changed there too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(quantity)
        parcel.writeLong(optionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemBox> {
        override fun createFromParcel(parcel: Parcel): ItemBox {
            return ItemBox(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ItemBox?> {
            return arrayOfNulls(size)
        }
    }

}
