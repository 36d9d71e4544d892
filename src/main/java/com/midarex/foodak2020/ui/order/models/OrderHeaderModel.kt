/*
 * Renders one order header row through Epoxy. The orderHeader and clickListener attributes reach
 * bind, which passes them to the holder to set the title, the filter button's visibility and text,
 * and the button's click action. The holder keeps the row view that it gets in bindView, so
 * bindView must run before setUpView.
 */
package com.midarex.foodak2020.ui.order.models

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.order.OrderClickListener

@EpoxyModelClass(layout = R.layout.item_order_header)
abstract class OrderHeaderModel : EpoxyModelWithHolder<OrderHeaderModel.ViewHolder>() {

    @EpoxyAttribute
    lateinit var orderHeader: OrderHeader

    @EpoxyAttribute
    var clickListener: OrderClickListener? = null

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(orderHeader, clickListener)
    }

    inner class ViewHolder : EpoxyHolder() {

        private lateinit var view: View

        override fun bindView(itemView: View) {
            this.view = itemView
            // Copies the title's start padding onto its end side and keeps the top and bottom
            // padding, so both sides match.
            itemView.findViewById<TextView>(R.id.textViewOrderStatus)?.setPaddingRelative(
                itemView.findViewById<TextView>(
                    R.id.textViewOrderStatus
                ).paddingStart,
                itemView.findViewById<TextView>(R.id.textViewOrderStatus).paddingTop,
                itemView.findViewById<TextView>(R.id.textViewOrderStatus).paddingStart,
                itemView.findViewById<TextView>(R.id.textViewOrderStatus).paddingBottom
            )
        }

        fun setUpView(item: OrderHeader, listener: OrderClickListener?) {
            view.findViewById<TextView>(R.id.textViewOrderStatus)?.text = item.title
            view.findViewById<MaterialButton>(R.id.buttonPostFilter)?.visibility = item.buttonVisibility
            view.findViewById<MaterialButton>(R.id.buttonPostFilter)?.text = item.buttonFilter

            // The click handler is replaced on every bind, and when no listener is set, taps do
            // nothing.
            view.findViewById<MaterialButton>(R.id.buttonPostFilter)?.setOnClickListener {
                listener?.onFilterClick()
            }
        }
    }
}
