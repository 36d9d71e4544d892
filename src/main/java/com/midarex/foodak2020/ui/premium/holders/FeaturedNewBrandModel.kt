/*
 * Shows one BrandCard as a fixed-size tile in an Epoxy list, with its name, cuisine and image, and
 * turns a tap into a brand redirect on the click listener. Epoxy calls the holder's bindView once,
 * when the view is inflated; it sizes the tile and installs the tap handler. Later Epoxy calls
 * bind, which records this model in boundModel and fills the views through setUpView. The tap
 * handler reads the listener and the landing-page name from boundModel, so it follows the model
 * bound most recently.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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

@EpoxyModelClass(layout = R.layout.item_featured_new_brand)
abstract class FeaturedNewBrandModel: EpoxyModelWithHolder<FeaturedNewBrandModel.ViewHolder>() {
    @EpoxyAttribute
    lateinit var item: BrandCard

    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        // Set before setUpView so that a tap on this holder uses this model's listener and item
        // rather than those of the model whose instance encloses the holder.
        holder.boundModel = this
        holder.setUpView(item)
    }



    inner class ViewHolder : EpoxyHolder() {
        lateinit var view: View
        private lateinit var data: BrandCard
        var boundModel: FeaturedNewBrandModel? = null

        override fun bindView(itemView: View) {
            view = itemView

            itemView.setOnClickListener {
                // Until bind has run once, boundModel is null and a tap does nothing.
                val model = boundModel ?: return@setOnClickListener
                model.clickListener?.onRedirectToBrandClick(data as BrandSectionItem,model.item.landingPage?.nameEn ?: "")
            }

            // Width is 32% of the screen width and height is 5/3 of that, each truncated to an
            // int; a 1080-pixel-wide screen gives 345 by 574. The cast throws if the view's
            // context is not an Activity.
            itemView.layoutParams = itemView.layoutParams.apply {
                width = ((view.context as Activity).getScreenWidth() *0.32f).toInt()
                height = (width * 1.6666666f).toInt()
            }
        }


         /**
          * Reads view, so bindView must already have run; stores the card so the tap handler
          * reports the card now shown.
          */
         fun setUpView(item: BrandCard) {
             data = item

             view.findViewById<TextView>(R.id.textViewName).text = item.brandName
             view.findViewById<TextView>(R.id.textViewCuisine).text = item.cuisineName

             view.findViewById<ImageView>(R.id.imageViewItem).load(
                 true,
                 item.brandImage ?: "",
                 20,
                 onFailed = {
                     view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.long_image_placeholder)
                 },
                 placeholder = R.drawable.long_image_placeholder
             )

        }
    }


}
