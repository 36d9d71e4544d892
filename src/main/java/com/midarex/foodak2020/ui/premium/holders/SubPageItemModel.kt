/*
 * Renders a sub-page menu item in an Epoxy grid: its image, brand, name, description and price.
 * bind copies the optional click callback to the holder, and then setUpView stores the item and
 * fills the views. bindView wires two click targets once per view. Tapping the image opens it
 * fullscreen, and tapping the rest of the cell calls the callback with the stored item.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

@EpoxyModelClass()
abstract class SubPageItemModel : EpoxyModelWithHolder<SubPageItemModel.SubPageItemHolder>() {

    @EpoxyAttribute
    lateinit var subpageItem: SubPageItem

    @EpoxyAttribute
    var premium: Boolean = false

    @EpoxyAttribute
    var spanSize: Int = 1

    @EpoxyAttribute
    var clickListener: ((SubPageItem) -> Unit)? = null

    /**
     * The annotation names no layout, so this override supplies item_sub_page_menu.
     */
    override fun getDefaultLayout() = R.layout.item_sub_page_menu


    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = spanSize

    override fun bind(holder: SubPageItemHolder) {
        super.bind(holder)
        // Set on every bind, so a recycled holder calls the current model's callback, or does
        // nothing when it is null.
        holder.listener = clickListener
        holder.setUpView(subpageItem)
    }

    inner class SubPageItemHolder : EpoxyHolder() {
        internal lateinit var view: View
        private lateinit var item: SubPageItem
        internal var listener: ((SubPageItem) -> Unit)? = null
        override fun bindView(itemView: View) {
            view = itemView
            // The image has its own handler, so taps on it open the fullscreen view instead of
            // reaching the cell's listener. The fullscreen list holds the one image URL, or an
            // empty string when it is null.
            itemView.findViewById<View>(R.id.imageViewItem).setOnClickListener {
                itemView.findViewById<ImageView>(R.id.imageViewItem).setFullscreenExpand(arrayListOf(item.image ?: ""))
            }
            itemView.setOnClickListener {
                listener?.invoke(item)
            }
        }

        fun setUpView(item: SubPageItem) {
            this.item = item //for fullscreen image
            // When the image loads, the view is made visible again before the drawable is set,
            // since a failed load for an earlier item may have left this recycled view GONE. A
            // failed load hides the image, and no placeholder is passed.
            view.findViewById<ImageView>(R.id.imageViewItem).load(true, item.image ?: "", 20, {
                view.findViewById<ImageView>(R.id.imageViewItem).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.imageViewItem).setImageDrawable(it)
            }, {
                view.findViewById<ImageView>(R.id.imageViewItem).visibility = View.GONE
            }, null)
            view.findViewById<TextView>(R.id.textViewBrandName).text = item.brandName
            view.findViewById<TextView>(R.id.textViewName).text = item.name
            view.findViewById<TextView>(R.id.textViewDescription).text = item.description
            // A null price leaves the text empty. Otherwise toCurrency formats the price with the
            // currency string resource.
            view.findViewById<TextView>(R.id.textViewPrice).text = item.price?.toCurrency(view.context.getString(R.string.common_text_currency))
        }
    }
}
