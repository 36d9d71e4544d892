/*
 * Carries one cart line in the shape used for the backend and flattens it into a Parcel. It has no
 * menu item or ingredient names, and it takes ItemExtraBackend for extras. writeToParcel and
 * createFromParcel must visit the fields in the same order, with each list sent as a count
 * followed by its entries.
 */
package com.midarex.foodak2020.models.cart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

import java.util.ArrayList

data class OrderItemBackend(
    @Expose val id: Long = 0,
    @Expose var quantity: Int = 0,
    @Expose val price: Double = 0.0,
    @Expose val customized: Boolean = false,
    @Expose @Json(name = "special_instructions") val specialInstructions: String = "",
    @Expose @SerializedName(value = "item_options") @Json(name = "item_options") val itemOptions: List<OrderItemOption> = arrayListOf(),
    @Expose @SerializedName(value = "removed_ingredients") @Json(name = "removed_ingredients") val removedIngredients: List<Long> = arrayListOf(),
    @Expose @Json(name = "item_extras") val itemExtras: List<ItemExtraBackend> = arrayListOf(),
    @Expose @Json(name = "item_boxes") val itemBoxes: List<ItemBox> = arrayListOf()
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(id)
        writeInt(quantity)
        writeDouble(price)
        // customized is sent as 1 or 0, and any nonzero int reads back as true.
        writeInt(if (customized) 1 else 0)
        // Unlike OrderItem, no menu item flag follows, so specialInstructions comes right after
        // customized.
        writeString(specialInstructions)
        writeInt(itemOptions.size)
        // writeParcelable stores each option's class name, so the reader passes OrderItemOption's
        // class loader.
        itemOptions.forEach { writeParcelable(it, flags) }
        writeInt(removedIngredients.size)
        removedIngredients.forEach { writeLong(it) }
        writeInt(itemExtras.size)
        // Extras are written inline, so each element's bytes must be the layout that
        // ItemExtraBackend.CREATOR reads.
        itemExtras.forEach { it.writeToParcel(this, flags) }
        writeInt(itemBoxes.size)
        itemBoxes.forEach { it.writeToParcel(this, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderItemBackend> {
        /**
         * Arguments are evaluated in their written order, which makes them the read order. Lists
         * declared as List come back as ArrayLists sized from the count read first.
         */
        override fun createFromParcel(parcel: Parcel): OrderItemBackend = parcel.run {
            OrderItemBackend(
                id = readLong(),
                quantity = readInt(),
                price = readDouble(),
                customized = readInt() != 0,
                specialInstructions = readString()!!,
                itemOptions = readInt().let { size ->
                    ArrayList<OrderItemOption>(size).also { list ->
                        repeat(size) { list.add(readParcelable(OrderItemOption::class.java.classLoader)!!) }
                    }
                },
                removedIngredients = readInt().let { size ->
                    ArrayList<Long>(size).also { list ->
                        repeat(size) { list.add(readLong()) }
                    }
                },
                itemExtras = readInt().let { size ->
                    ArrayList<ItemExtraBackend>(size).also { list ->
                        repeat(size) { list.add(ItemExtraBackend.CREATOR.createFromParcel(parcel)) }
                    }
                },
                itemBoxes = readInt().let { size ->
                    ArrayList<ItemBox>(size).also { list ->
                        repeat(size) { list.add(ItemBox.CREATOR.createFromParcel(parcel)) }
                    }
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<OrderItemBackend?>(size)
    }
}
