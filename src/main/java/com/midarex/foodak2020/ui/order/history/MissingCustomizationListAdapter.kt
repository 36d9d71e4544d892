/*
 * Lists the reorder items whose customizations are missing, with one row per item showing only its
 * name. RecyclerView inflates a row for each holder, and onBindViewHolder passes the element at
 * that position to bind, which writes the name into the row's text view. The caller must supply
 * the list, and this adapter never changes it.
 */
package com.midarex.foodak2020.ui.order.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.ReorderItem

class MissingCustomizationListAdapter(
    private val itemCustomizationMissingList: ArrayList<ReorderItem>
) : RecyclerView.Adapter<MissingCustomizationListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return itemCustomizationMissingList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_reorder_missing_customization,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemCustomizationMissingList[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var ReorderItem: ReorderItem? = null

        fun bind(item: ReorderItem) {
            ReorderItem = item
            // When orderItem or item is null, the safe-call chain sets the text to null and the
            // row appears empty.
            itemView.findViewById<TextView>(R.id.textViewMissingCustomizationItems).text =
                item.orderItem?.item?.name
        }
    }
}
