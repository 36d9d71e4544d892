/*
 * Renders one menu item as an Epoxy model in one of two layouts, chosen by isHorizontal, and turns
 * taps into calls on a MenuItemClickListener. bind fills the Holder's views from menuItem and
 * wires the click handlers, then handleAddToCartViews sums the matching cart quantity. Each button
 * routes the same way: box items go to onBoxCustomizeClick, non-customizable items go to
 * onAddToCartClick with the first cart entry whose id matches, and the rest go to
 * onCustomizeClick. The "view more" button depends on measured text, so its visibility is decided
 * after a short delay.
 */
package com.midarex.foodak2020.ui.restaurant.premium.carousel

import android.text.Layout
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.button.MaterialButton
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.restaurant.premium.MenuItemClickListener
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.loadIncremental
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

@EpoxyModelClass(layout = R.layout.item_menu_premium)
abstract class MenuCategoryCarouselModel : EpoxyModelWithHolder<MenuCategoryCarouselModel.Holder>() {

    /**
     * DoNotHash leaves this out of Epoxy's diffing, so changing it alone does not rebind the item.
     * Only cartItems and isHorizontal take part.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    lateinit var listener: MenuItemClickListener

    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    lateinit var menuItem: MenuItem

    @EpoxyAttribute
    lateinit var cartItems: List<OrderItem>

    @EpoxyAttribute
    open var isHorizontal: Boolean = false

    /**
     * The layout named in the annotation is item_menu_premium, and this override switches to the
     * carousel layout when isHorizontal is true.
     */
    override fun getDefaultLayout() =
        if (isHorizontal) R.layout.item_menu_premium_carousel else R.layout.item_menu_premium

    override fun bind(holder: Holder) {
        super.bind(holder)
        Firebase.remoteConfig.getLong("maximum_order_number_per_item")

        holder.layoutHorizontal.setOnClickListener {
        }

        // viewMore is the only view kept nullable, and every use goes through ?.
        holder.viewMore?.setOnClickListener {
            listener.onShowMoreClick(menuItem)
        }

        holder.addCart.setOnClickListener {
            if (menuItem.boxItem) {
                listener.onBoxCustomizeClick(menuItem, false)
                return@setOnClickListener
            }
            if (!menuItem.customizable) {
                // find returns the first entry with a matching id, or null if the item is not yet
                // in the cart, and the listener receives either.
                val item = cartItems.find { it.id == menuItem.id }

                return@setOnClickListener listener.onAddToCartClick(menuItem, false, item)
            }
            listener.onCustomizeClick(menuItem, false)
        }

        holder.addBtn.setOnClickListener {
            if (menuItem.boxItem) {
                listener.onBoxCustomizeClick(menuItem, true)
                return@setOnClickListener
            }
            if (!menuItem.customizable) {
                val item = cartItems.find { it.id == menuItem.id }

                return@setOnClickListener listener.onAddToCartClick(menuItem, false, item)
            }
            listener.onCustomizeClick(menuItem, true)
        }
        // This mirrors addBtn except that a non-customizable item passes true as the second
        // argument of onAddToCartClick.
        holder.minusBtn.setOnClickListener {
            if (menuItem.boxItem) {
                listener.onBoxCustomizeClick(menuItem, true)
                return@setOnClickListener
            }
            if (!menuItem.customizable) {
                val item = cartItems.find { it.id == menuItem.id }
                return@setOnClickListener listener.onAddToCartClick(menuItem, true, item)
            }
            listener.onCustomizeClick(menuItem, true)
        }

        holder.image.setOnClickListener {
            holder.image.setFullscreenExpand(
                arrayListOf(menuItem.image.orEmpty()),
                resize = 700,
                thumbSize = 300,
            )
        }

        // In the carousel layout the image stays visible and only the placeholder covers a failed
        // load.
        if (isHorizontal) {
           holder.image.loadIncremental(
                centerCrop = true,
                imageUrl = menuItem.image.orEmpty(),
                roundedCorners = 20,
                placeholder = R.drawable.ic_placeholder_brand,
                thumbSize = 300,
            )
        }else {
            // The vertical layout hides the image up front and shows it only from onSuccess. Both
            // callbacks re-run the ellipsis check because the image's visibility can change how
            // the text is laid out.
            holder.image.visibility = View.GONE
            holder.image.loadIncremental(
                centerCrop = true,
                imageUrl = menuItem.image.orEmpty(),
                roundedCorners = 20,
                onFailed = {
                    holder.image.visibility = View.GONE
                    holder.setButtonViewMoreVisibility()
                },
                onSuccess = {
                    holder.image.visibility = View.VISIBLE
                    holder.setButtonViewMoreVisibility()
                },
                placeholder = R.drawable.ic_placeholder_brand,
                thumbSize = 300,
            )
        }

        holder.name.text = menuItem.name?.trim()
        holder.description.text = menuItem.description
        // This is called again from the image callbacks, so the last finished check decides
        // whether viewMore is shown.
        holder.setButtonViewMoreVisibility()
        holder.price.text =
            menuItem.price.toCurrency(holder.itemView.context.getString(R.string.common_text_currency))


        holder.layoutVertical.setOnClickListener {
            // Only whether any entry matches is used here, and it becomes the second flag of
            // onBoxCustomizeClick and onCustomizeClick.
            val itemList = cartItems.filter { it.id == menuItem.id }
            if (menuItem.boxItem) {
                listener.onBoxCustomizeClick(menuItem, itemList.isNotEmpty())
                return@setOnClickListener
            }
            if (!menuItem.customizable) {
                val item = cartItems.find { it.id == menuItem.id }

                return@setOnClickListener listener.onAddToCartClick(menuItem, false, item)
            }
            listener.onCustomizeClick(menuItem, itemList.isNotEmpty())
        }
        holder.customizable.visibility = if (menuItem.customizable) View.VISIBLE else View.GONE
        // This runs last, so the quantity badges reflect the cartItems bound in this pass.
        holder.handleAddToCartViews(menuItem, cartItems, isHorizontal)
    }

    inner class Holder : EpoxyHolder() {
        /**
         * The root view is kept so setButtonViewMoreVisibility can post to it and bind can reach
         * its context.
         */
        lateinit var itemView: View
        var viewMore: MaterialButton? = null
        lateinit var addCart: MaterialButton
        lateinit var addBtn: MaterialButton
        lateinit var minusBtn: MaterialButton
        lateinit var layoutVertical: ConstraintLayout
        lateinit var layoutHorizontal: ConstraintLayout
        lateinit var name: AppCompatTextView
        lateinit var description: AppCompatTextView
        lateinit var amount: AppCompatTextView
        lateinit var price: AppCompatTextView
        lateinit var image: AppCompatImageView
        lateinit var imageSelected: AppCompatImageView
        lateinit var customizable: AppCompatTextView

        override fun bindView(itemView: View) {
            this.itemView = itemView
            viewMore = itemView.findViewById(R.id.buttonViewMore)
            addCart = itemView.findViewById(R.id.buttonAddToCart)
            addBtn = itemView.findViewById(R.id.buttonAdd)
            minusBtn = itemView.findViewById(R.id.buttonMinus)
            layoutVertical = itemView.findViewById(R.id.constraintLayout)
            layoutHorizontal = itemView.findViewById(R.id.constraintLayoutCartItem)
            name = itemView.findViewById(R.id.textViewName)
            description = itemView.findViewById(R.id.textViewDescription)
            amount = itemView.findViewById(R.id.textViewAmount)
            price = itemView.findViewById(R.id.textViewPrice)
            image = itemView.findViewById(R.id.imageViewItem)
            imageSelected = itemView.findViewById(R.id.imageView)
            customizable = itemView.findViewById(R.id.textViewCustomizable)
        }

        fun setButtonViewMoreVisibility() {
            // The 50 ms delay lets the description be laid out first. If its layout is still null
            // when the check runs, checkIfEllipsed returns false and viewMore is hidden.
            itemView.postDelayed(Runnable {
                viewMore?.visibility = if (checkIfEllipsed()) View.VISIBLE else View.GONE
            }, 50)
        }

        // True when any line of the description is cut off by an ellipsis.
        private fun checkIfEllipsed(): Boolean {
            val ellipsize = description.ellipsize
            // A null ellipsize never truncates, and MARQUEE scrolls the text instead of cutting
            // it, so both count as not ellipsized.
            if ((ellipsize != null && TextUtils.TruncateAt.MARQUEE != ellipsize)) {
                val layout: Layout = description.layout ?: return false
                val lines: Int = layout.lineCount
                for (line in 0 until lines) if (layout.getEllipsisCount(line) > 0) return true
            }
            return false
        }

        fun handleAddToCartViews(menuItem: MenuItem, cartItems: List<OrderItem>, isHorizontal: Boolean) {
            // One menu item can appear in the cart as several entries, so their quantities are
            // summed. For example, entries with quantity 1 and 2 give 3.
            val itemList = cartItems.filter { it.id == menuItem.id }
            var quantity = 0
            itemList.forEach {
                quantity+=it.quantity
            }
            if(isHorizontal){
                // Only the carousel layout swaps the add button for the counter. In the vertical
                // layout, addCart keeps whatever visibility it already has.
                addCart.visibility = if (quantity != 0) View.GONE else View.VISIBLE
            }
            // With a quantity of 3, the carousel shows "3" and the vertical layout shows "x3".
            amount.text = if(isHorizontal) quantity.toString() else "x$quantity"
            // INVISIBLE rather than GONE keeps the badge's space reserved, so rows do not shift
            // when the first unit is added.
            amount.visibility = if (quantity == 0) View.INVISIBLE else View.VISIBLE
            imageSelected.visibility = if (quantity == 0) View.INVISIBLE else View.VISIBLE
        }
    }
}
