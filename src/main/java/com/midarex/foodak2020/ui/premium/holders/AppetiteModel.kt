/*
 * Shows one appetite entry as a rounded image card in an Epoxy list and reports taps on it. Epoxy
 * calls bindView when the holder's view is created. It sizes the card and installs a click
 * listener there. Each bind then passes the model's item to setUpView, which stores it in data and
 * starts the image load. The listener reads data when the tap happens, so it sends the item from
 * the most recent bind.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.ui.premium.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.item_find_your_appetite_child)
abstract class AppetiteModel : EpoxyModelWithHolder<AppetiteModel.ViewHolder>() {

    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    @EpoxyAttribute
    lateinit var item: PremiumAppetite

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }

    /**
     * Inner, so the click listener can read clickListener from the model that encloses it.
     */
    inner class ViewHolder : EpoxyHolder() {
        private lateinit var data: PremiumAppetite
        lateinit var view: View
        override fun bindView(itemView: View) {
            view = itemView
            itemView.setOnClickListener {
                clickListener?.onAppetiteClick(
                    it,
                    data
                )
            }
            // Item is 80% of the screen width with a 3:2 width to height ratio
            val params =
                itemView.layoutParams
            val screenWidth =
                (view.context as Activity).getScreenWidth()
            // A screen width of 1080 gives a card 864 wide and 576 high. The cast above requires
            // the view's context to be an Activity.
            params.width = (screenWidth * 0.8f).toInt()
            params.height = (params.width * (2 / 3f)).toInt()
            itemView.layoutParams = params
        }

        fun setUpView(item: PremiumAppetite) {
            // This must run before any tap, because the listener reads the lateinit data.
            data = item
            // A null image becomes an empty string, and onFailed shows the same placeholder
            // drawable that was used while loading.
            view.findViewById<ImageView>(R.id.imageViewItem).load(
                true,
                item.image ?: "",
                roundedCorners = 20,
                onFailed = {
                    view.findViewById<ImageView>(R.id.imageViewItem)
                        .setImageResource(R.drawable.wide_image_placeholder)
                },
                placeholder = R.drawable.wide_image_placeholder
            )
        }
    }
}
