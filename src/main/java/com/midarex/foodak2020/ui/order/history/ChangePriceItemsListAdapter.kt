/*
 * Shows each reorder item whose price has changed as one row with the item name and its price
 * formatted as currency. RecyclerView reads the count from the list, inflates one row per holder,
 * and then binds each position by handing that element to the holder. The holder looks up both
 * text views and fills them in. The list is held by reference and is never changed here.
 */
package com.midarex.foodak2020.ui.order.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.utils.extensions.toCurrency

class ChangePriceItemsListAdapter(
    private val changedPriceList: ArrayList<ReorderItem> = ArrayList()
) : RecyclerView.Adapter<ChangePriceItemsListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return changedPriceList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_reorder_change_price,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(changedPriceList[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var ReorderItem: ReorderItem? = null

        fun bind(item: ReorderItem) {
            ReorderItem = item
            itemView.findViewById<TextView>(R.id.textViewItemName).text =
                item.orderItem?.item?.name
            // If orderItem, item or price is null, the safe-call chain gives null and the price
            // view is left blank; otherwise toCurrency formats the price with the currency string
            // from resources.
            itemView.findViewById<TextView>(R.id.textViewItemPrice)
                .text = item.orderItem?.item?.price?.toCurrency(
                    itemView.context.getString(R.string.common_text_currency)
                )
        }
    }
}
