/*
 * Adapter for the items of a past order. Each row shows "quantity x name", a rounded image that
 * expands to fullscreen when tapped, a tag when the item was customized, and a line total. Each
 * holder is created once with its click listener and is then rebound many times through bind,
 * which stores the current OrderItem for that listener to read.
 */
package com.midarex.foodak2020.ui.order.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.OrderItem
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

class OrderItemsListAdapter(
    val items: List<OrderItem> = ArrayList()
) : RecyclerView.Adapter<OrderItemsListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_history_order_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This must be assigned by bind before the image click listener fires, because a lateinit
         * read before assignment throws.
         */
        private lateinit var orderItem: OrderItem

        init {
            // The listener is set once per holder and reads orderItem at click time, so a recycled
            // holder always expands the image of the item it currently shows.
            itemView.findViewById<ImageView>(R.id.imageViewItem).setOnClickListener {
                itemView.findViewById<ImageView>(R.id.imageViewItem).setFullscreenExpand(
                    arrayListOf(
                        orderItem.item?.image ?: ""
                    )
                )
            }
        }

        fun bind(item: OrderItem) {
            orderItem = item
            itemView.findViewById<TextView>(R.id.textViewName).text =
                "${item.quantity}x " + "${item.item?.name}"
            // Loads the image center-cropped with a corner radius of 20. The placeholder shows
            // while loading, the loaded drawable replaces it on success, and the placeholder is
            // put back on failure.
            itemView.findViewById<ImageView>(R.id.imageViewItem).load(
                centerCrop = true,
                imageUrl = item.item?.image ?: "",
                roundedCorners = 20,
                onSuccess = {
                    itemView.findViewById<ImageView>(R.id.imageViewItem).setImageDrawable(it)
                },
                onFailed = {
                    itemView.findViewById<ImageView>(R.id.imageViewItem)
                        .setImageResource(R.drawable.ic_placeholder_menu)
                },
                placeholder = R.drawable.ic_placeholder_menu
            )
            // The tag is visible only for customized items, and it is hidden again when a holder
            // is rebound to a plain item.
            itemView.findViewById<TextView>(R.id.textViewTag).isVisible = item.customized
            // The line total is unit price times quantity, so price 3.5 with quantity 2 shows 7.0
            // formatted with the currency string.
            itemView.findViewById<TextView>(R.id.textViewFinalPrice).text =
                (orderItem.price * orderItem.quantity).toCurrency(
                    itemView.context.getString(R.string.common_text_currency)
                )
        }
    }
}
