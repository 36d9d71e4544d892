package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Ingredient
import com.midarex.foodak2020.models.brand.MenuItem
import com.squareup.moshi.Json

data class OrderItem(
        val id: Long = 0,
        val item: MenuItem? = null,
        val quantity: Int = 0,
        val price: Double = 0.0,
        val customized: Boolean = false,
        val box_item: Boolean = false,
        @Json(name = "special_instructions")val specialInstructions: String = "",
        @Json(name = "item_options")val itemOptions: List<OrderItemOption>? = ArrayList(),
        @Json(name = "removed_ingredients")val removedIngredients: List<Ingredient>? = ArrayList(),
        @Json(name = "item_extras")val itemExtras: List<ItemExtra>? = ArrayList()
) : Parcelable {
    /**
     * Must read exactly the sequence writeToParcel writes: id, item flag and item, quantity,
     * price, customized and box_item as ints, specialInstructions, then three lists each as flag,
     * size and elements. Reordering either side misreads every field after the change.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt().let { exists->
            if(exists == 0) null else MenuItem.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt()!=0,
        parcel.readInt()!=0,
        parcel.readString()!!,
        parcel.readInt().let {exists ->
            if(exists!=0) { // to indicate OrderItemOptions exist in list
                // An empty list is written as flag 1 and size 0, so it reads back empty, not null.
                val optionsSize = parcel.readInt() // getting size of list
                ArrayList<OrderItemOption>(optionsSize).apply { // creating new list with same size
                    for (x in 0 until optionsSize) {
                        this.add(OrderItemOption.CREATOR.createFromParcel(parcel)) // reading each OrderItemOption from parcel
                    }
                }
            }else return@let null
        },
        parcel.readInt().let {exists ->
            if(exists!=0) { // to indicate Ingredients exist in list
                val ingredientsSize = parcel.readInt() // getting size of list
                ArrayList<Ingredient>(ingredientsSize).apply { // creating new list with same size
                    for (x in 0 until ingredientsSize) {
                        this.add(Ingredient.CREATOR.createFromParcel(parcel)) // reading each Ingredient from parcel
                    }
                }
            }else return@let null
        },
        parcel.readInt().let {exists ->
            if(exists!=0) { // to indicate ItemExtras exist in list
                val extrasSize = parcel.readInt() // getting size of list
                ArrayList<ItemExtra>(extrasSize).apply { // creating new list with same size
                    for (x in 0 until extrasSize) {
                        this.add(ItemExtra.CREATOR.createFromParcel(parcel)) // reading each ItemExtra from parcel
                    }
                }
            }else return@let null
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(id)
            // Flag 0 means no MenuItem bytes follow, and the reader then skips MenuItem creation.
            item?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
            writeInt(quantity)
            writeDouble(price)
            // Booleans are stored as 1/0 ints, and the reader treats any non-zero value as true.
            writeInt(if (customized) 1 else 0)
            writeInt(if (box_item) 1 else 0)
            // specialInstructions is non-null, so the constructor's readString()!! can rely on a
            // value being present.
            writeString(specialInstructions)
            itemOptions?.let {
                parcel.writeInt(1) // to indicate OrderItemOptions exists in list
                parcel.writeInt(it.size) // writing list size
                for (option in it) { // looping for list size and writing OrderItemOption object at each index
                    option.writeToParcel(parcel, flags)
                }
            } ?: parcel.writeInt(0)
            removedIngredients?.let {
                parcel.writeInt(1) // to indicate Ingredients exists in list
                parcel.writeInt(it.size) // writing list size
                for (option in it) { // looping for list size and writing Ingredients object at each index
                    option.writeToParcel(parcel, flags)
                }
            } ?: parcel.writeInt(0)
            // Each ItemExtra writes itself and is read back by ItemExtra.CREATOR, so that format
            // must stay in step with this one.
            itemExtras?.let {
                parcel.writeInt(1) // to indicate ItemExtra exists in list
                parcel.writeInt(it.size) // writing list size
                for (option in it) { // looping for list size and writing ItemExtra object at each index
                    option.writeToParcel(parcel, flags)
                }
            } ?: parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            return OrderItem(parcel)
        }

        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }
}
