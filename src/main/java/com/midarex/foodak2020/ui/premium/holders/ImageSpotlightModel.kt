/*
 * Shows one ImageSpotlight as a wide image card and turns a tap into a brand redirect on the click
 * listener. bindView runs once per inflated view to size the card and install the tap handler.
 * bind then calls setUpView, which stores the spotlight the handler reads and loads its image.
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
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.ImageSpotlight
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.layout_board_item)
abstract class ImageSpotlightModel: EpoxyModelWithHolder<ImageSpotlightModel.ViewHolder>() {
    @EpoxyAttribute
    lateinit var item: ImageSpotlight

    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        // setUpView reads view, so it depends on bindView having already run for this holder,
        // which Epoxy does when it creates the view.
        holder.setUpView(item)
    }



    inner class ViewHolder : EpoxyHolder() {
        lateinit var view: View
        private lateinit var data: ImageSpotlight

        override fun bindView(itemView: View) {
            view = itemView

            itemView.setOnClickListener {
                // Treats data as a BrandSectionItem, so the bound ImageSpotlight must be one. The
                // name comes from the bound item, or empty without a landing page.
                clickListener?.onRedirectToBrandClick(data as BrandSectionItem,data.landingPage?.nameEn ?: "")
            }

            // Width is 80% of the screen width and height is two thirds of that, each truncated to
            // an int; a 720-pixel-wide screen gives 576 by 384. The cast throws if the context is
            // not an Activity.
            itemView.layoutParams = itemView.layoutParams.apply {
                width = ((view.context as Activity).getScreenWidth() *0.8f).toInt()
                height = (width * 0.6666667f).toInt()
            }
        }


         fun setUpView(item: ImageSpotlight) {
            // Replaces the item that the tap handler casts and reports, so a tap refers to the
            // spotlight now shown.
            data = item

            // A null image is passed as an empty string. On failure the onFailed callback sets the
            // wide placeholder on this ImageView, the same drawable used while loading.
            view.findViewById<ImageView>(R.id.imageViewItem).load(
                 true,
                 item.image ?: "",
                 20,
                 onFailed = {
                     view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.wide_image_placeholder)
                 },
                 placeholder = R.drawable.wide_image_placeholder
             )
        }
    }


}
