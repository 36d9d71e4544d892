/*
 * Shows one around-the-world entry as a rounded image card in an Epoxy list and reports taps to
 * the landing-page listener. Epoxy runs the holder's bindView once per created view, which sizes
 * the card and attaches the click handler. Each bind then passes item to setUpView, which stores
 * it as the data that handler reads at tap time and loads its image.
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
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.layout_board_item)
abstract class TasteFromTheWorldModel : EpoxyModelWithHolder<TasteFromTheWorldModel.ViewHolder>() {
    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null
    @EpoxyAttribute
    lateinit var item: AroundTheWorld

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }

    inner class ViewHolder : EpoxyHolder() {
        private lateinit var data: AroundTheWorld
        lateinit var view: View

        override fun bindView(itemView: View) {
            view = itemView

            itemView.setOnClickListener {
                clickListener?.onTastesFromWorldClick(it, data)
            }

            // The context must be an Activity, or the cast throws. Width is 80% of the screen and
            // height two thirds of that, so a 1080 px screen gives 864 by 576 px. Assigning the
            // params back makes the view apply the new size.
            itemView.layoutParams.apply {
                width = ((view.context as Activity).getScreenWidth() * 0.8f).toInt()
                height = (width * (2f / 3f)).toInt()
                itemView.layoutParams = this
            }
        }

        fun setUpView(item: AroundTheWorld){
            this.data = item

            // A null image URL becomes an empty string, and the wide placeholder shows both while
            // loading and after a failed load.
            view.findViewById<ImageView>(R.id.imageViewItem).load(
                true,
                item.image ?: "",
                roundedCorners = 20,
                onFailed = { view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.wide_image_placeholder) },
                placeholder = R.drawable.wide_image_placeholder
            )

        }
    }
}
