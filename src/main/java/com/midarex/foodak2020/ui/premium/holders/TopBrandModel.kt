/*
 * Shows one brand logo as a square, rounded card in an Epoxy list and sends taps to the
 * landing-page listener as a brand redirect. Epoxy runs bindView once per created view, which
 * sizes the card and sets the click handler. Each bind passes item to setUpView, which keeps it as
 * the data the handler reads at tap time and loads its brandLogo.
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
import com.midarex.foodak2020.models.landingpage.BrandCard
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.layout_board_item)
abstract class TopBrandModel : EpoxyModelWithHolder<TopBrandModel.ViewHolder>() {
    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null
    @EpoxyAttribute
    lateinit var item: BrandCard

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }

    inner class ViewHolder : EpoxyHolder() {
        private lateinit var data: BrandCard
        lateinit var view: View

        override fun bindView(itemView: View) {
            view = itemView

            itemView.setOnClickListener {
                // data must also be a BrandSectionItem or the cast throws. The page name comes
                // from the bound data and falls back to an empty string.
                clickListener?.onRedirectToBrandClick(data as BrandSectionItem, data.landingPage?.nameEn ?:"")
            }

            // The side is 32% of the screen width and is used for both width and height: a 1080 px
            // screen gives 345.6, truncated to 345. The context must be an Activity, or the cast
            // throws.
            itemView.layoutParams.apply {
                width = ((view.context as Activity).getScreenWidth() * 0.32f).toInt()
                height = (width).toInt()
                itemView.layoutParams = this
            }
        }

        fun setUpView(item: BrandCard){
            this.data = item

            // A null logo URL becomes an empty string, and the top-brand placeholder covers both
            // loading and a failed load.
            view.findViewById<ImageView>(R.id.imageViewItem).load(
                true,
                item.brandLogo ?: "",
                roundedCorners = 20,
                onFailed = { view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.top_brand_image_placeholder) },
                placeholder = R.drawable.top_brand_image_placeholder
            )

        }
    }
}
