/*
 * MenuCategory acts as both a Parcelable model and a FlexibleAdapter header item. The adapter asks
 * it for its layout and a MenuCategoryViewHolder, then calls bindViewHolder, which hands the
 * category to the holder to show its name. filter lets the adapter match categories against a
 * search string. Parceling writes the scalar fields, then a presence flag, a count and each
 * MenuItem through that item's own writeToParcel. createFromParcel reads them back in the same
 * sequence.
 */
package com.midarex.foodak2020.models.brand

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.restaurant.RestaurantListAdapter

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader

/**
 * Being a data class, equals and hashCode come from the four constructor fields, which the adapter
 * may use when comparing header items.
 */
data class MenuCategory(
    val id: Long = 0,
    val name: String? = null,
    val image: String? = null,
    val items: List<MenuItem>? = null
) : AbstractHeaderItem<MenuCategoryViewHolder>(), IHeader<MenuCategoryViewHolder>, Parcelable,
    IFilterable<String> {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuCategory> = object : Parcelable.Creator<MenuCategory> {
            override fun createFromParcel(parcel: Parcel): MenuCategory {
                return MenuCategory(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null
                    else {
                        // The element count is written right after the presence flag, so it is
                        // read before the elements. Each element is then rebuilt by
                        // MenuItem.CREATOR in the order writeToParcel emitted it.
                        val size = parcel.readInt()
                        ArrayList<MenuItem>(size).apply {
                            repeat(size) {
                                this.add(MenuItem.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<MenuCategory>(size)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_header
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): MenuCategoryViewHolder {
        // The safe cast passes null to the holder when the adapter is any other FlexibleAdapter
        // subclass, instead of throwing.
        return MenuCategoryViewHolder(view, adapter as? RestaurantListAdapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: MenuCategoryViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // A null holder is skipped silently, so nothing is bound.
        holder?.bind(this)
    }

    // Matches when the name contains the constraint, ignoring case; a null constraint never matches.
    override fun filter(constraint: String?): Boolean {
        // For example, the constraint "PIZ" with the name "Pizza" compares "pizza" against "piz",
        // finds a match, and so takeIf keeps the constraint and the result is true.
        return constraint.takeIf {
            this.name?.toLowerCase()?.contains(it?.toLowerCase().orEmpty())
                ?: false
        } != null
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(image)
        // A null list writes only 0. An empty list writes 1 then size 0, so it comes back as an
        // empty ArrayList rather than null.
        if (items == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(items.size)
            // The caller's flags are passed through to every nested MenuItem.
            items.forEach { i -> i.writeToParcel(out, flags) }
        }

    }

}
