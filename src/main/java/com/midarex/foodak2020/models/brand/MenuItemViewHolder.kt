/*
 * Shows one menu item in a list row (image, name, description, price and how many of it are in the
 * cart) and sends taps to the adapter's listener. bind stores the item and fills the views. The
 * click handlers set up in init read that stored item and the quantity computed by
 * handleAddToCartViews, so bind must run before any tap. A row tap picks one of three actions in a
 * fixed order: box customization, customization, or add to cart. The view-more button appears only
 * when the description is visibly cut off, checked once the text has laid out.
 */
package com.midarex.foodak2020.models.brand

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.restaurant.RestaurantListAdapter
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.loadIncremental
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

class MenuItemViewHolder(
    view: View,
    private val adapter: RestaurantListAdapter?
) :
    RecyclerView.ViewHolder(view) {

    /**
     * Total units of this item across all matching cart entries; recomputed by
     * handleAddToCartViews and read by the click handler.
     */
    private var quantity = 0
    /**
     * Set by bind; a tap before the first bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var menuItem: MenuItem

    init {
        itemView.findViewById<MaterialButton>(R.id.buttonViewMore).setOnClickListener {
            adapter?.listener?.onShowMoreClick(menuItem)
        }
        itemView.setOnClickListener {
            // Runs before the branch is chosen, so the adapter records this holder for box,
            // customizable and plain items alike.
            adapter?.setHolder(this)

            when {
                // Box is checked first, so an item flagged both boxItem and customizable takes the
                // box path.
                menuItem.boxItem -> {
                    adapter?.listener?.onBoxCustomizeClick(menuItem, false)
                }
                menuItem.customizable -> {
                    // The flag is true when at least one unit is already in the cart.
                    adapter?.listener?.onCustomizeClick(menuItem, quantity > 0)
                }
                else -> {
                    // With no adapter or no listener, the tap does nothing.
                    val localAdapter = adapter ?: return@setOnClickListener
                    val localListener = localAdapter.listener ?: return@setOnClickListener
                    // Only the first cart entry with a matching id is passed (or null), while
                    // quantity sums all matching entries.
                    localListener.onAddToCartClick(
                        menuItem,
                        this,
                        quantity,
                        localAdapter.getCartItems()
                            .firstOrNull { orderItem -> orderItem.id == menuItem.id }
                    )
                }
            }
        }
        itemView.findViewById<ImageView>(R.id.imageViewItem).setOnClickListener {
            // A null image becomes a one-element list holding an empty string.
            itemView.findViewById<ImageView>(R.id.imageViewItem)
                .setFullscreenExpand(
                    arrayListOf(menuItem.image ?: ""),
                    resize = 700
                )
        }
    }

    fun bind(menuItem: MenuItem) {
        this.menuItem = menuItem

        // Both callbacks change the image's visibility after bind's own ellipsis check, so they
        // run the check again.
        itemView.findViewById<ImageView>(R.id.imageViewItem).loadIncremental(
            imageUrl = menuItem.image ?: "",
            thumbSize = 20,
            onSuccess = {
                itemView.findViewById<ImageView>(R.id.imageViewItem).isVisible = true
                setButtonViewMoreVisibility()
            },
            onFailed = {
                itemView.findViewById<ImageView>(R.id.imageViewItem).isVisible = false
                setButtonViewMoreVisibility()
            },
            resize = 300
        )

        itemView.findViewById<TextView>(R.id.textViewName).text = menuItem.name
        itemView.findViewById<TextView>(R.id.textViewDescription).text = menuItem.description
        setButtonViewMoreVisibility()
        itemView.findViewById<TextView>(R.id.textViewPrice).text =
            menuItem.price.toCurrency(itemView.context.getString(R.string.common_text_currency))
        handleAddToCartViews()
    }

    private fun setButtonViewMoreVisibility() {
        // The 50 ms delay lets the description lay out first; before that its layout is null and
        // checkIfEllipsed returns false.
        itemView.postDelayed({

            // Skips layouts that lack the button instead of failing on a null view.
            if (itemView.findViewById<MaterialButton>(R.id.buttonViewMore) != null)
                itemView.findViewById<MaterialButton>(R.id.buttonViewMore).isVisible =
                    checkIfEllipsed()

        }, 50)
    }

    private fun checkIfEllipsed(): Boolean {
        val textViewDescription = itemView.findViewById<TextView>(R.id.textViewDescription)
        val ellipse = textViewDescription.ellipsize

        // Marquee scrolls rather than truncates, and a null ellipsize never truncates, so neither
        // shows the button.
        if (ellipse == TextUtils.TruncateAt.MARQUEE || ellipse == null) return false
        val layout = textViewDescription.layout ?: return false

        val lines = layout.lineCount
        for (line in 0 until lines) {
            if (layout.getEllipsisCount(line) > 0) {
                return true
            }
        }
        return false
    }

    fun handleAddToCartViews() {
        // Reset before summing so that rebinding does not add to the old total; entries of 1 and 2
        // with the same id show "x3".
        quantity = 0
        adapter?.getCartItems()?.filter { it.id == menuItem.id }?.forEach {
            quantity += it.quantity
        }
        itemView.findViewById<AppCompatTextView>(R.id.textViewAmount).text =
            "x${quantity}"

        if (quantity == 0) {
            // INVISIBLE keeps the label's space, while isVisible = false on the image below
            // removes its space.
            itemView.findViewById<AppCompatTextView>(R.id.textViewAmount).visibility =
                View.INVISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.imageView).isVisible =
                false
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewAmount).isVisible =
                true
            itemView.findViewById<AppCompatImageView>(R.id.imageView).isVisible =
                true
        }
    }
}
