/*
 * Puts an OrderHeader into the header row: the status text shows the title, and the filter button
 * takes its visibility and label from the item and forwards clicks to the adapter's listener.
 */
package com.midarex.foodak2020.models.order

import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.order.OrderListAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_history_header.view.*

class OrderHeaderViewHolder(view: View, private val adapter: OrderListAdapter?) : FlexibleViewHolder(view, adapter, true) {
    init {
        // Copies the start padding onto the end side, so the status text is padded equally at both
        // ends while top and bottom stay as laid out.
        itemView.findViewById<TextView>(R.id.textViewOrderStatus)?.setPaddingRelative(
            itemView.textViewOrderStatus.paddingStart,
            itemView.textViewOrderStatus.paddingTop,
            itemView.textViewOrderStatus.paddingStart,
            itemView.textViewOrderStatus.paddingBottom
        )
    }

    fun bind(item: OrderHeader) {
        itemView.findViewById<TextView>(R.id.textViewOrderStatus)?.text = item.title

        itemView.findViewById<MaterialButton>(R.id.buttonPostFilter)?.visibility = item.buttonVisibility
        itemView.findViewById<MaterialButton>(R.id.buttonPostFilter)?.text = item.buttonFilter

        // The lambda reads the adapter and listener when the click happens, so a null adapter or
        // listener makes the click a no-op.
        itemView.findViewById<MaterialButton>(R.id.buttonPostFilter)?.setOnClickListener {
            adapter?.listener?.onFilterClick()
        }
    }
}
