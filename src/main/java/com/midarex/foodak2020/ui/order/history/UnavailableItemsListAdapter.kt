/*
 * Shows a RecyclerView list of reorder items, one row per item, each row showing only the item's
 * name in the item_reorder_unavailable layout.
 */
package com.midarex.foodak2020.ui.order.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.ReorderItem

/**
 * Rows read the list by position on each bind, so changes to the list show only after a matching
 * notify call on the adapter.
 */
class UnavailableItemsListAdapter(private val itemUnavailableList:ArrayList<ReorderItem>) : RecyclerView.Adapter<UnavailableItemsListAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return itemUnavailableList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reorder_unavailable, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemUnavailableList[position]
        holder.bind(item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var reorderItem: ReorderItem
        fun bind(item: ReorderItem) {
            reorderItem = item
            // If orderItem or item is null, the text is set to null, which TextView shows as
            // empty.
            itemView.findViewById<TextView>(R.id.textViewUnavailableItems).text = item.orderItem?.item?.name
        }
    }

}
