/*
 * Holds one cart line and flattens it into a Parcel so it can move between Android components. A
 * Parcel stores no field names, so writeToParcel and createFromParcel must handle the fields in
 * the same order. Each list is written as a count followed by its entries, and the reader uses
 * that count to rebuild an ArrayList of that size.
 */
package com.midarex.foodak2020.models.cart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.midarex.foodak2020.models.brand.MenuItem

import java.util.ArrayList

data class OrderItem(
    @Expose val id: Long = 0,
    @Expose var quantity: Int = 0,
    @Expose var price: Double = 0.0,
    @Expose val customized: Boolean = false,
    var menuItem: MenuItem? = null,
    @Expose val specialInstructions: String = "",
    @Expose @SerializedName(value = "item_options") val itemOptions: ArrayList<OrderItemOption> = arrayListOf(),
    @Expose @SerializedName(value = "removed_ingredients") val removedIngredients: ArrayList<Long> = arrayListOf(),
    var removedIngredientsNames: ArrayList<String> = arrayListOf(),
    @Expose val itemExtras: ArrayList<ItemExtra> = arrayListOf(),
    @Expose val itemBoxes: ArrayList<ItemBox> = arrayListOf()
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(id)
        writeInt(quantity)
        writeDouble(price)
        writeInt(if (customized) 1 else 0)
        // A flag goes before the optional menu item. 0 means null and nothing follows, and 1 means
        // the MenuItem's own fields follow, read back through MenuItem.CREATOR.
        if (menuItem == null) {
            writeInt(0)
        } else {
            writeInt(1)
            menuItem!!.writeToParcel(this, flags)
        }
        writeString(specialInstructions)
        // For two options this writes 2 and then two parcelables. writeParcelable also stores the
        // class name, so the reader needs OrderItemOption's class loader.
        writeInt(itemOptions.size)
        itemOptions.forEach { writeParcelable(it, flags) }
        writeInt(removedIngredients.size)
        removedIngredients.forEach { writeLong(it) }
        // writeStringList records its own length, so no separate count goes before it.
        writeStringList(removedIngredientsNames)
        writeInt(itemExtras.size)
        // Extras and boxes are written inline with no class name, so the reader calls
        // ItemExtra.CREATOR and ItemBox.CREATOR directly, in this order.
        itemExtras.forEach { it.writeToParcel(this, flags) }
        writeInt(itemBoxes.size)
        itemBoxes.forEach { it.writeToParcel(this, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderItem> {
        /**
         * Kotlin evaluates named arguments in the order they appear, so the order of this argument
         * list is the read order and must match writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): OrderItem = parcel.run {
            OrderItem(
                id = readLong(),
                quantity = readInt(),
                price = readDouble(),
                customized = readInt() != 0,
                menuItem = if (readInt() == 0) null else MenuItem.CREATOR.createFromParcel(parcel),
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
                removedIngredientsNames = createStringArrayList()!!,
                itemExtras = readInt().let { size ->
                    ArrayList<ItemExtra>(size).also { list ->
                        repeat(size) { list.add(ItemExtra.CREATOR.createFromParcel(parcel)) }
                    }
                },
                itemBoxes = readInt().let { size ->
                    ArrayList<ItemBox>(size).also { list ->
                        repeat(size) { list.add(ItemBox.CREATOR.createFromParcel(parcel)) }
                    }
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<OrderItem?>(size)
    }
}
