/*
 * Describes a header row for a FlexibleAdapter order list, holding a title plus the filter
 * button's visibility and label. The adapter builds an OrderHeaderViewHolder from the
 * item_history_header layout and then binds it by passing this item to the holder's bind.
 */
package com.midarex.foodak2020.models.order

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.order.OrderListAdapter
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the three constructor properties.
 */
@Parcelize
data class OrderHeader(val title: String? = null, val buttonVisibility: Int = View.VISIBLE, val buttonFilter: String? = null) : AbstractHeaderItem<OrderHeaderViewHolder>(), Parcelable {
    override fun getLayoutRes(): Int = R.layout.item_history_header

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): OrderHeaderViewHolder =
        OrderHeaderViewHolder(view, adapter as? OrderListAdapter?)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: OrderHeaderViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder?.bind(this)
    }
}
