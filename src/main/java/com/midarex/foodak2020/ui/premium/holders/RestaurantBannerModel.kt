/*
 * Builds one landing-page restaurant banner cell for an Epoxy list. The model holds the banner and
 * an optional click listener, and bind passes the banner to the holder. The holder sizes the cell
 * and attaches its click handler once in bindView. Each later setUpView stores the banner for
 * clicks and loads its image, using the wide placeholder while loading and when loading fails.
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
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.layout_board_item)
abstract class RestaurantBannerModel : EpoxyModelWithHolder<RestaurantBannerModel.ViewHolder>() {
    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    @EpoxyAttribute
    lateinit var item: RestaurantBanner
    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }

    inner class ViewHolder : EpoxyHolder() {
        /**
         * Runs once for each created view, before any setUpView, so the size and the click handler
         * are set once and kept when the view is rebound.
         */
        override fun bindView(itemView: View) {
            view = itemView
            // The handler reads data when the click happens, so it reports whichever banner was
            // bound to this recycled view most recently.
            itemView.setOnClickListener { clickListener?.onRestaurantBannerClick(it, data) }
            val layoutParams = itemView.layoutParams
            // The context must be an Activity, or the cast throws. The width is 80% of the screen
            // width and the height is two thirds of that: a 1080 px screen gives 864 by 576.
            layoutParams.width = ((view.context as Activity).getScreenWidth() * 0.8f).toInt()
            layoutParams.height = (layoutParams.width * 0.6666666666667f).toInt()
            itemView.layoutParams = layoutParams
        }


        internal lateinit var view: View
        private lateinit var data: RestaurantBanner
        fun setUpView(item: RestaurantBanner) {
            data = item
            // A null image becomes an empty string, and the failure callback shows the same
            // placeholder that is used while loading.
            view.findViewById<ImageView>(R.id.imageViewItem).load(true, item.image ?: "", 20, onFailed = {
                view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.wide_image_placeholder)
            }, placeholder = R.drawable.wide_image_placeholder)
        }
    }
}
