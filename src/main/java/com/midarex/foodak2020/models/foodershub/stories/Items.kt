/*
 * Holds one ordered item line for a story: the item, its quantity, price, flags, instructions, and
 * lists of options, extras, removed ingredients and boxes. Moshi maps the snake_case JSON keys
 * onto these fields. writeToParcel and createFromParcel form one pair and must be changed
 * together, because they share a fixed field order. Each nullable object and list is preceded by a
 * 0/1 presence flag, and each list also carries its size before its elements.
 */
package com.midarex.foodak2020.models.foodershub.stories

import android.os.Parcel
import android.os.Parcelable
import com.midarex.foodak2020.models.brand.Extra
import com.midarex.foodak2020.models.brand.Ingredient
import com.midarex.foodak2020.models.brand.MenuOption
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class Items(
    val id: Long = 0,
    val item: Item? = null,
    val quantity: Int = 0,
    val price: Double = 0.0,
    val customized: Boolean = false,
    @Json(name = "box_item")    val boxItem: Boolean = false,
    @Json(name = "special_instructions")    val specialInstructions: String? = null,
    @Json(name = "item_options")    val itemOptions: List<ItemOptions>? = null,
    @Json(name = "item_extras")    val itemExtras: List<Extra>? = null,
    @Json(name = "removed_ingredients")    val removedIngredients: List<Ingredient>? = null,
    @Json(name = "item_boxes")    val itemBoxes: List<MenuOption>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The presence flag lets the reader tell a null item from a parcelled one; 0 means absent,
        // and no Item data follows.
        if (item == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            item.writeToParcel(parcel, flags)
        }
        parcel.writeInt(quantity)
        parcel.writeDouble(price)
        // Booleans travel as ints; the reader treats any nonzero value as true.
        parcel.writeInt(if (customized) 1 else 0)
        parcel.writeInt(if (boxItem) 1 else 0)
        // Parcel's writeString accepts null and readString returns it as null, so this field needs
        // no separate flag.
        parcel.writeString(specialInstructions)

        // Two options are written as 1, 2 and then two option records. An empty list is written as
        // 1, 0 and comes back as an empty list, not null.
        if (itemOptions == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(itemOptions.size)
            itemOptions.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (itemExtras == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(itemExtras.size)
            itemExtras.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (removedIngredients == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(removedIngredients.size)
            removedIngredients.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (itemBoxes == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(itemBoxes.size)
            itemBoxes.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Items> {
        override fun createFromParcel(parcel: Parcel): Items {
            // Kotlin evaluates these arguments left to right, so each read consumes the parcel in
            // the order writeToParcel wrote it. Reordering an argument here or a write above
            // misaligns every later field.
            return Items(
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcelableCreator<Item>().createFromParcel(parcel),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else mutableListOf<ItemOptions>().apply {
                    // The size is read only after the flag was nonzero, matching the write side,
                    // which writes a size only for non-null lists.
                    repeat(parcel.readInt()) {
                        add(parcelableCreator<ItemOptions>().createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else mutableListOf<Extra>().apply {
                    repeat(parcel.readInt()) {
                        // Extra, Ingredient and MenuOption are rebuilt through their own CREATOR
                        // objects, so their formats must match their writeToParcel.
                        add(Extra.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else mutableListOf<Ingredient>().apply {
                    repeat(parcel.readInt()) {
                        add(Ingredient.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else mutableListOf<MenuOption>().apply {
                    repeat(parcel.readInt()) {
                        add(MenuOption.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<Items?> {
            return arrayOfNulls(size)
        }
    }
}
