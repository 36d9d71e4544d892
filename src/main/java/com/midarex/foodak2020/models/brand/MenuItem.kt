/*
 * Models one menu entry that Moshi reads from JSON, where the @Json names map snake_case keys. The
 * same object is shown as a sectionable row in a FlexibleAdapter list under a MenuCategory header,
 * can be filtered by name, and can be passed between components through a Parcel. writeToParcel
 * and CREATOR.createFromParcel must handle fields in exactly the same order, so adding or
 * reordering a field means changing both together.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.restaurant.RestaurantListAdapter
import com.squareup.moshi.Json
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The category given at construction is also handed to AbstractSectionableItem as this item's
 * section header.
 */
data class MenuItem(
        val id: Long = 0,
        val name: String? = null,
        val description: String? = null,
        val price: Double = 0.0,
        val image: String? = null,
        @Json(name = "image_base64") val imageBase64: String? = null,
        val distance: Double = 0.0,
        val plu: String? = null,
        val star: Boolean = false,
        val customizable: Boolean = false,
        @Json(name = "box_item") val boxItem: Boolean = false,
        @Json(name = "box_size") val boxSize: Int? = null,
        val options: List<MenuOptionGroup>? = null,
        val extras: List<Extra>? = null,
        val ingredients: List<Ingredient>? = null,
        val box: Box? = null,

        var category: MenuCategory? = null,
        var expand: Boolean = false

) : AbstractSectionableItem<MenuItemViewHolder, MenuCategory>(category), Parcelable, IFilterable<String> {

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): MenuItemViewHolder {
        // The safe cast hands the holder null when the list's adapter is not a
        // RestaurantListAdapter.
        return MenuItemViewHolder(view, (adapter as? RestaurantListAdapter))
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: MenuItemViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // Payloads are ignored, so every rebind redraws the whole row through bind; a null holder
        // is skipped.
        holder?.bind(this)
    }

    override fun getLayoutRes(): Int = R.layout.item_menu

    /**
     * Matching ignores case and looks for a substring anywhere in the name, so "pizza" matches
     * "Pepperoni Pizza". An empty constraint matches every item that has a name, and an item
     * without a name never matches.
     */
    override fun filter(constraint: String?): Boolean {
        return when {
            constraint == null -> false

            name == null -> false

            else -> name.toLowerCase().contains(
                    constraint.toLowerCase()
            )
        }
    }

    /**
     * Each nullable field is preceded by an int flag, 1 when present and 0 when null, and the
     * value is written only after a 1. For example, a boxSize of 6 writes 1 then 6, while a null
     * boxSize writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeString(image)
        parcel.writeString(imageBase64)
        parcel.writeDouble(distance)
        parcel.writeString(plu)
        parcel.writeInt(if (star) 1 else 0)
        parcel.writeInt(if (customizable) 1 else 0)
        parcel.writeInt(if (boxItem) 1 else 0)
        if (boxSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(boxSize)
        }
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The element count goes before the elements, and each element writes itself, so the
            // reader can rebuild the list of the same length.
            parcel.writeInt(options.size)
            options.forEach { it.writeToParcel(parcel, flags) }
        }
        if (extras == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(extras.size)
            extras.forEach { it.writeToParcel(parcel, flags) }
        }
        if (ingredients == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ingredients.size)
            ingredients.forEach { it.writeToParcel(parcel, flags) }
        }
        if (box == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            box.writeToParcel(parcel, flags)
        }
        // The property is copied into a local val because a mutable property cannot be smart-cast
        // to non-null.
        val category = this.category
        if (category == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            category.writeToParcel(parcel, flags)
        }
        // expand is parcelled as well, so the row's expanded state survives the round trip.
        parcel.writeInt(if (expand) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The arguments are read in the constructor's parameter order, which matches the order
     * writeToParcel uses. Each flag is read before its value is consumed.
     */
    companion object CREATOR : Parcelable.Creator<MenuItem> {
        override fun createFromParcel(parcel: Parcel): MenuItem {
            return MenuItem(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        // MutableList runs the lambda once per index, in order, so each call
                        // consumes the next parcelled element.
                        MutableList(size) {
                            MenuOptionGroup.CREATOR.createFromParcel(parcel)
                        }
                    } else null,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        MutableList(size) {
                            Extra.CREATOR.createFromParcel(parcel)
                        }
                    } else null,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        MutableList(size) {
                            Ingredient.CREATOR.createFromParcel(parcel)
                        }
                    } else null,
                    if (parcel.readInt() != 0) Box.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) MenuCategory.CREATOR.createFromParcel(parcel) else null,
                    parcel.readInt() != 0)
        }

        /**
         * The platform uses this to size typed arrays when parcelling arrays of MenuItem. Its
         * slots start as null.
         */
        override fun newArray(size: Int): Array<MenuItem?> {
            return arrayOfNulls(size)
        }
    }
}
