/*
 * Displays a paged list of notifications in a RecyclerView, showing a shimmer placeholder in rows
 * whose item has not loaded yet. The paged list is diffed by notification id and by equality, and
 * each row is bound by its ViewHolder, which loads either the follower image or the brand logo
 * depending on the notification type. Row taps forward the notification's order id to an optional
 * callback, and image taps open the same image full screen.
 */
package com.midarex.foodak2020.ui.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.notifications.Notification
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

import kotlinx.android.synthetic.main.item_notification_with_shimmer.view.*

class NotificationListAdapter(private val onNotificationClicked: ((Long) -> Any)? = null) :
    PagedListAdapter<Notification, NotificationListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object :
            DiffUtil.ItemCallback<Notification>() {
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Notification, newItem: Notification): Boolean {
                return oldItem == newItem
            }

            // Returns a non-null payload for every changed item, so RecyclerView rebinds the
            // existing holder in place instead of animating the change with a second holder;
            // onBindViewHolder never reads the payload.
            override fun getChangePayload(oldItem: Notification, newItem: Notification): Any? {
                return Any()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_with_shimmer, parent, false)
        return ViewHolder(itemView, onNotificationClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for positions the paged list has not loaded yet, and bind shows the
        // shimmer for those rows.
        holder.bind(getItem(position))
    }

    // onNotificationClicked receives the id of the tapped notification's order. When it is null, or
    // the notification has no order, row taps do nothing.
    class ViewHolder(view: View, onNotificationClicked: ((Long) -> Any)?)
        : RecyclerView.ViewHolder(view) {

        /**
         * Set by bind and read by both click listeners, which are attached once in init because
         * holders are recycled across items.
         */
        private lateinit var notification: Notification

        init {
            itemView.imageViewItem.setOnClickListener {
                // A missing image URL falls back to an empty string, so the fullscreen view still
                // receives a one-item list.
                if (notification.type.equals("following")) itemView.imageViewItem.setFullscreenExpand(arrayListOf(notification.payload?.followerImage
                    ?: ""))
                else {
                    itemView.imageViewItem.setFullscreenExpand(arrayListOf(notification.payload?.brandLogoUrl
                        ?: ""))
                }
            }
            itemView.setOnClickListener {
                // Clicks before the first bind are ignored
                if (::notification.isInitialized && onNotificationClicked != null) {
                    notification.payload?.orderId?.let { onNotificationClicked.invoke(it.toLong()) }
                }
            }
        }

        fun bind(item: Notification?) {
            // A null item stands for a row whose data has not loaded, so the content layout is
            // hidden and the shimmer is shown instead.
            if (item != null) {
                this.notification = item
                itemView.constraintLayout.visibility = View.VISIBLE
                itemView.shimmerLayout.visibility = View.GONE
                if (item.type.equals("following")) {
                    // On a failed load the placeholder drawable is set again explicitly, with 20
                    // passed as the corner rounding.
                    itemView.imageViewItem.load(true, item.payload?.followerImage ?: "", roundedCorners = 20,
                        placeholder = R.drawable.ic_placeholder_menu, onFailed = {
                            itemView.imageViewItem.setImageResource(R.drawable.ic_placeholder_menu)
                        })
                } else {
                    itemView.imageViewItem.load(true, item.payload?.brandLogoUrl ?: "", roundedCorners = 20,
                        placeholder = R.drawable.ic_placeholder_menu, onFailed = {
                            itemView.imageViewItem.setImageResource(R.drawable.ic_placeholder_menu)
                        })
                }
                itemView.textViewNotification.text = item.message
            } else {
                itemView.constraintLayout.visibility = View.GONE
                itemView.shimmerLayout.visibility = View.VISIBLE
            }
        }
    }
}
