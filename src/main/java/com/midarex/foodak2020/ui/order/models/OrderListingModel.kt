/*
 * Renders one past order as a card in an Epoxy list and forwards taps on it to an
 * OrderClickListener. The generated model is given clickListener and orderDetails, and bind hands
 * the order to the holder's setUpView, which stores it and then fills the brand and order views.
 * Click handlers are attached once in bindView and read the holder's stored order only when
 * tapped, so they act on whichever order was bound last. The order status and the story post
 * status decide which buttons show and how the post button looks.
 */
package com.midarex.foodak2020.ui.order.models

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.OrderStatus
import com.midarex.foodak2020.models.order.StoryPostStatus
import com.midarex.foodak2020.ui.order.OrderClickListener
import com.midarex.foodak2020.utils.extensions.formattedWithTime
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

@EpoxyModelClass(layout = R.layout.item_order)
abstract class OrderListingModel : EpoxyModelWithHolder<OrderListingModel.BrandHolder>() {

    @EpoxyAttribute
    var clickListener: OrderClickListener? = null
    @EpoxyAttribute
    lateinit var orderDetails: OrderDetails

    /**
     * Because it is an inner class, the holder reads clickListener from the enclosing model, while
     * its own private orderDetails shadows the model's field and is set only by setUpView.
     */
    inner class BrandHolder : EpoxyHolder() {
        lateinit var itemView: View
        /**
         * This is lateinit, so setUpView must run before any click handler fires, or reading it
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var orderDetails: OrderDetails

        /**
         * Receives the inflated item view, keeps it for later lookups, and attaches every listener
         * here instead of on each bind.
         */
        override fun bindView(itemView: View) {
            this.itemView = itemView

            itemView.findViewById<MaterialButton>(R.id.buttonViewProgress).setOnClickListener {
                clickListener?.onViewProgressClick(orderDetails)
            }

            itemView.setOnClickListener {
                clickListener?.onItemClick(orderDetails)
            }

            // A tap on the logo opens a fullscreen view of a one-element list holding the logo
            // URL, or an empty string when the brand or logo is null.
            itemView.findViewById<ImageView>(R.id.imageViewItem).setOnClickListener {
                itemView.findViewById<ImageView>(R.id.imageViewItem)
                        .setFullscreenExpand(arrayListOf(orderDetails.brand?.logo ?: ""))
            }

            itemView.findViewById<MaterialButton>(R.id.buttonRepeatOrder).setOnClickListener {
                clickListener?.onRepeatOrderClick(orderDetails)
            }

            itemView.findViewById<MaterialButton>(R.id.buttonPost).setOnClickListener {
                clickListener?.onPostItClick(orderDetails)
            }
        }

        /**
         * The order is stored before the helpers run, because both helpers and all click handlers
         * read the field rather than a parameter.
         */
        fun setUpView(item: OrderDetails) {
            this.orderDetails = item

            setBrandDetails()
            setOrderDetails()
        }

        private fun setBrandDetails() {
            // On success the loaded drawable is set directly, and on failure the menu placeholder
            // is shown; the same placeholder is also passed as the last argument.
            itemView.findViewById<ImageView>(R.id.imageViewItem)
                    .load(true, orderDetails.brand?.logo ?: "", 20, {
                        itemView.findViewById<ImageView>(R.id.imageViewItem)
                                .setImageDrawable(it)
                    }, {
                        itemView.findViewById<ImageView>(R.id.imageViewItem)
                                .setImageResource(R.drawable.ic_placeholder_menu)
                    }, R.drawable.ic_placeholder_menu)

            itemView.findViewById<TextView>(R.id.textViewBrandName).text = orderDetails.brand?.name
            itemView.findViewById<TextView>(R.id.textViewBrandCuisine).text = orderDetails.brand?.cuisineName
            // When the brand, branch or deliveryTime is null the text becomes null, and a missing
            // lower or upper bound is passed as 0.
            itemView.findViewById<TextView>(R.id.textViewDeliveryTime).text = orderDetails.brand?.nearestBranch?.deliveryTime?.toDurationText(itemView.context, orderDetails.brand?.nearestBranch?.deliveryTimeFrom
                    ?: 0L, orderDetails.brand?.nearestBranch?.deliveryTimeTo ?: 0L)
            itemView.findViewById<TextView>(R.id.textViewAddressDetails).apply {
                text = orderDetails.brand?.nearestBranch?.address
            }
        }

        private fun setOrderDetails() {
            itemView.findViewById<TextView>(R.id.textViewOrderNumber).text = itemView.context.getString(R.string.history_order_number, orderDetails.orderNumber)
            // A tap copies the order number to the clipboard, using it as both the clip label and
            // the text, then shows a short confirmation toast.
            itemView.findViewById<TextView>(R.id.textViewOrderNumber).setOnClickListener {
                itemView.context.getSystemService(Context.CLIPBOARD_SERVICE).let {
                    val clipboard = it as ClipboardManager
                    val clip = ClipData.newPlainText(orderDetails.orderNumber, orderDetails.orderNumber)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(itemView.context, R.string.common_text_copy_text, Toast.LENGTH_SHORT).show()
                }
            }

            // The summary shows at most two lines of "quantity x name". For example, with 5 items
            // it shows the first two and adds the "more" text formatted with "3". A null items
            // list gives an empty summary.
            val orderItemToSet = orderDetails.items ?: arrayListOf()
            val item = if (orderItemToSet.size > 2) {
                orderItemToSet.subList(0, 2)
            } else {
                orderItemToSet
            }.joinToString("\n") {
                "${it.quantity}x ${it.item?.name}"
            }
            // The "more" text is appended straight after the last line with no separator, so any
            // spacing comes from the string resource.
            val more = if (orderItemToSet.size > 2) itemView.context.getString(R.string.history_order_items_more, (orderItemToSet.size - 2).toString()) else ""

            itemView.findViewById<TextView>(R.id.textViewItems).text = item + more

            // The pattern gives the day, short month name and year, then 12-hour time with an
            // AM/PM marker, with a literal "at" between.
            itemView.findViewById<TextView>(R.id.textViewOrderedOn).text = orderDetails.createdAt?.formattedWithTime("dd MMM yyyy 'at' hh:mm aa")
            itemView.findViewById<TextView>(R.id.textViewDeliveryAddress).text = orderDetails.address?.nickname
            itemView.findViewById<TextView>(R.id.textViewTotalAmount).text = (orderDetails.totalPrice
                    ?: 0.0).toCurrency(itemView.context.getString(R.string.common_text_currency))

            // Canceled orders count as finished here too, so every finished order shows Repeat and
            // hides View Progress.
            val isDelivered = orderDetails.status == OrderStatus.DELIVERED || orderDetails.status == OrderStatus.CANCELED

            itemView.findViewById<MaterialButton>(R.id.buttonRepeatOrder).apply {
                visibility = if (isDelivered) View.VISIBLE else View.GONE
            }

            itemView.findViewById<MaterialButton>(R.id.buttonViewProgress).apply {
                visibility = if (isDelivered) View.GONE else View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.textViewCancelledLabel).apply {
                visibility = if (orderDetails.status == OrderStatus.CANCELED) View.VISIBLE else View.GONE
            }

            // The post button shows only when a story post status exists, and the when block below
            // then sets its text, enabled state and icon tint.
            itemView.findViewById<MaterialButton>(R.id.buttonPost).apply {
                visibility = if (orderDetails.storyPostStatus != null) View.VISIBLE else View.GONE
            }.let {
                when (orderDetails.storyPostStatus) {
                    // Re-enabling the button and restoring the tint from iconTint undoes the grey
                    // that a recycled view may keep from an earlier missed or posted order.
                    StoryPostStatus.POST_IT -> {
                        it.isEnabled = true
                        it.text = itemView.context.getString(R.string.history_post_order_button)
                        it.icon?.setTintList(it.iconTint)
                    }
                    StoryPostStatus.MISSED_IT -> {
                        it.isEnabled = false
                        it.text = itemView.context.getString(R.string.history_missed_order_button)
                        it.icon.setTint(itemView.context.resources.getColor(R.color.grey))
                    }
                    StoryPostStatus.POSTED -> {
                        it.isEnabled = false
                        it.text = itemView.context.getString(R.string.history_posted_order_button)
                        it.icon.setTint(itemView.context.resources.getColor(R.color.grey))
                    }
                    else -> {

                    }
                }
                // This check runs after the when block, so a canceled order always ends disabled
                // and grey, whatever its post status.
                if (orderDetails.status == OrderStatus.CANCELED) {
                    it.isEnabled = false
                    it.icon.setTint(itemView.context.resources.getColor(R.color.grey))
                }
            }
        }
    }

    /**
     * The model's orderDetails is passed to the holder on every bind, which refreshes all views
     * and the order that the click handlers read.
     */
    override fun bind(holder: BrandHolder) {
        super.bind(holder)
        holder.setUpView(orderDetails)
    }
}
