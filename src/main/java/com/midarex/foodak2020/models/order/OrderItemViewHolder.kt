/*
 * Fills one order-history row from an OrderDetails: bind stores the item, then writes the brand
 * fields (logo, name, cuisine, delivery time, branch address) and the order fields (number, item
 * summary, date, address nickname, total, button states). The click listeners are attached once in
 * init and read orderDetails only when tapped, so they always act on the item bound last. Row,
 * progress, repeat and post taps go to the adapter's listener, and nothing happens if the adapter
 * or its listener is null. Tapping the order number copies it to the clipboard.
 */
package com.midarex.foodak2020.models.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.order.OrderListAdapter
import com.midarex.foodak2020.utils.extensions.formattedWithTime
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_order.view.*

class OrderItemViewHolder(
    view: View,
    private val adapter: OrderListAdapter?
) : RecyclerView.ViewHolder(view) {

    // Assigned only by bind; the listeners from init read it at tap time, so a recycled row
    // reports its current item.
    lateinit var orderDetails: OrderDetails

    init {
        itemView.apply {
            buttonViewProgress.setOnClickListener {
                adapter?.listener?.onViewProgressClick(orderDetails)
            }

            setOnClickListener {
                adapter?.listener?.onItemClick(orderDetails)
            }

            imageViewItem.setOnClickListener {
                itemView.imageViewItem.setFullscreenExpand(arrayListOf(orderDetails.brand?.logo.orEmpty()))
            }

            buttonRepeatOrder.setOnClickListener {
                adapter?.listener?.onRepeatOrderClick(orderDetails)
            }

            buttonPost.setOnClickListener {
                adapter?.listener?.onPostItClick(orderDetails)
            }
        }
    }

    // The item is stored first because both setters read orderDetails rather than taking it as a
    // parameter.
    fun bind(item: OrderDetails) {
        orderDetails = item

        setBrandDetails()
        setOrderDetails()
    }

    private fun setBrandDetails() {
        itemView.apply {
            // A missing logo becomes an empty string; the failure callback and the final argument
            // both fall back to the menu placeholder.
            imageViewItem.load(true, orderDetails.brand?.logo.orEmpty(), 20, {
                imageViewItem.setImageDrawable(it)
            }, {
                imageViewItem.setImageResource(R.drawable.ic_placeholder_menu)
            }, R.drawable.ic_placeholder_menu)
            textViewBrandName.text = orderDetails.brand?.name
            textViewBrandCuisine.text = orderDetails.brand?.cuisineName
            // The text is null when there is no nearest branch or no deliveryTime; a missing lower
            // or upper bound is passed as 0.
            textViewDeliveryTime.text = orderDetails.brand?.nearestBranch?.let {
                it.deliveryTime?.toDurationText(
                    context,
                    it.deliveryTimeFrom ?: 0,
                    it.deliveryTimeTo ?: 0
                )
            }
            textViewAddressDetails.text = orderDetails.brand?.nearestBranch?.address
        }
    }

    private fun setOrderDetails() {
        itemView.apply {
            textViewOrderNumber.text = context.getString(R.string.history_order_number, orderDetails.orderNumber)
            // Replaced on every bind, and it reads orderDetails at tap time, so the number it
            // copies is the one currently shown.
            textViewOrderNumber.setOnClickListener {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(orderDetails.orderNumber, orderDetails.orderNumber)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, R.string.common_text_copy_text, Toast.LENGTH_SHORT).show()
            }

            // A null list counts as empty, which gives empty text. With 5 items, only the first
            // two are listed, for example "2x Burger\n1x Fries", and the more-string is then
            // filled with "3".
            val items = orderDetails.items ?: arrayListOf()
            val subItems = if (items.size > 2) items.subList(0, 2) else items
            val itemList = subItems.joinToString("\n") { orderItem ->
                "${orderItem.quantity}x ${orderItem.item?.name}"
            }
            val more = if (items.size > 2) context.getString(R.string.history_order_items_more, "${items.size - 2}") else ""
            textViewItems.text = "$itemList$more"
            textViewOrderedOn.text = orderDetails.createdAt?.formattedWithTime("dd MMM yyyy 'at' hh:mm aa")
            textViewDeliveryAddress.text = orderDetails.address?.nickname
            textViewTotalAmount.text = (orderDetails.totalPrice ?: 0.0).toCurrency(context.getString(R.string.common_text_currency))

            // DELIVERED or CANCELED shows Repeat and hides View Progress; every other status, null
            // included, does the reverse.
            val orderFinished = (orderDetails.status == OrderStatus.DELIVERED || orderDetails.status == OrderStatus.CANCELED)
            buttonRepeatOrder.isVisible = orderFinished
            buttonViewProgress.isVisible = !orderFinished
            textViewCancelledLabel.isVisible = (orderDetails.status == OrderStatus.CANCELED)

            buttonPost.isVisible = orderDetails.storyPostStatus != null
            when (orderDetails.storyPostStatus) {
                StoryPostStatus.POST_IT -> {
                    buttonPost.isEnabled = true
                    buttonPost.text = context.getString(R.string.history_post_order_button)
                    // Resets the tint to the button's own iconTint, which undoes a grey tint the
                    // recycled view may still carry from an earlier bind.
                    buttonPost.icon?.setTintList(buttonPost.iconTint)
                }
                StoryPostStatus.MISSED_IT -> {
                    buttonPost.isEnabled = false
                    buttonPost.text = context.getString(R.string.history_missed_order_button)
                    buttonPost.icon.setTint(context.resources.getColor(R.color.grey))
                }
                StoryPostStatus.POSTED -> {
                    buttonPost.isEnabled = false
                    buttonPost.text = context.getString(R.string.history_posted_order_button)
                    buttonPost.icon.setTint(context.resources.getColor(R.color.grey))
                }
                else -> {}
            }

            // Runs after the when block, so cancellation wins: a canceled order with POST_IT keeps
            // the post text but is disabled and greyed.
            if (orderDetails.status == OrderStatus.CANCELED) {
                buttonPost.isEnabled = false
                buttonPost.icon.setTint(context.resources.getColor(R.color.grey))
            }
        }
    }

}
