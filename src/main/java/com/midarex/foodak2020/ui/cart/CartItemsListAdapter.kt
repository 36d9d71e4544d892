/*
 * Shows the cart's order items as RecyclerView rows, each with name, image, price times quantity
 * and amount buttons. setList replaces the shared items list and notifies the view. Each
 * ViewHolder sets its click handlers once when it is created, while bind fills in the row for
 * whichever item it currently shows. Amount and edit clicks go to the ItemClickListener along with
 * the holder, so the listener can call updateQuantity to redraw that row's price and amount.
 */
package com.midarex.foodak2020.ui.cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_cart.view.*

class CartItemsListAdapter(
    private val listener: ItemClickListener,
    val items: ArrayList<OrderItem> = arrayListOf()
) : RecyclerView.Adapter<CartItemsListAdapter.ViewHolder>() {

    // A new item count redraws the whole list; a list of the same size rebinds its rows.
    fun setList(items: List<OrderItem>) {
        // The old size is read before clearing, since clear makes it zero. For example, going from
        // 3 items to 3 redraws rows 0 to 2, while going from 3 to 2 redraws the whole list.
        val size = this.items.size
        this.items.clear()
        this.items.addAll(items)
        if (items.size != size)
            notifyDataSetChanged()
        else
            notifyItemRangeChanged(0, items.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cart, parent, false)

        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(view: View, private val listener: ItemClickListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * Set by bind; the click handlers from init read it, so a click before the first bind
         * would throw.
         */
        private lateinit var orderItem: OrderItem

        init {
            // The limit is read once, when the holder is created. The current amount comes from
            // the displayed text, and text that is not a number counts as 0.
            val maxQuantity = Firebase.remoteConfig.getLong("maximum_order_number_per_item")
            itemView.buttonAdd.setOnClickListener {
                // Only allow increasing while below the remotely configured maximum
                val quantity = itemView.textViewAmount.text.toString().toIntOrNull() ?: 0
                if (quantity < maxQuantity) listener.onChangeAmountClick(orderItem, this, false)
            }
            itemView.buttonMinus.setOnClickListener {
                // No lower bound is checked here; the listener decides what a decrease at 1 does.
                listener.onChangeAmountClick(orderItem, this, true)
            }
            itemView.buttonEdit.setOnClickListener {
                listener.onEditClicked(orderItem)
            }
        }

        fun bind(item: OrderItem) {
            orderItem = item
            itemView.textViewName.text = item.menuItem?.name
            itemView.imageViewItem.load(
                true,
                item.menuItem?.image ?: "",
                roundedCorners = 20,
                onSuccess = { drawable ->
                    itemView.imageViewItem.visibility = View.VISIBLE
                    itemView.imageViewItem.setImageDrawable(drawable)
                },
                onFailed = {
                    itemView.imageViewItem.visibility = View.INVISIBLE

                },
                null
            )
            itemView.imageViewItem.setOnClickListener {
                itemView.imageViewItem.setFullscreenExpand(
                    arrayListOf(
                        item.menuItem?.image ?: ""
                    ), 0, R.drawable.ic_placeholder_menu_fullscreen
                )
            }
            itemView.textViewTag.visibility = if (item.customized) View.VISIBLE else View.GONE
            // INVISIBLE keeps the button's space in the layout, while the tag above uses GONE and
            // drops its space.
            itemView.buttonEdit.visibility = if (item.customized && item.itemBoxes.isEmpty()) View.VISIBLE else View.INVISIBLE
            // orderItem is the same object held in the adapter's items, so updateQuantity changes
            // the list entry too.
            updateQuantity(orderItem.quantity)
        }

        fun updateQuantity(quantity: Int) {
            this.orderItem.quantity = quantity
            // For example, a price of 12.5 and a quantity of 3 give 37.5, which toCurrency formats
            // with the currency string.
            itemView.textViewFinalPrice.text =
                (this.orderItem.price * this.orderItem.quantity).toCurrency(
                    itemView.context.getString(
                        R.string.common_text_currency
                    )
                )
            itemView.textViewAmount.text = this.orderItem.quantity.toString()
        }
    }

    interface ItemClickListener {
        /**
         * removeItem is true from the minus button and false from the add button.
         */
        fun onChangeAmountClick(item: OrderItem, holder: ViewHolder, removeItem: Boolean)
        fun onEditClicked(item: OrderItem)
    }
}
