package com.midarex.foodak2020.ui.premium

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.premium.CashbackPremium
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.item_cashback_premium)
abstract class CashbackModelPremium : EpoxyModelWithHolder<CashbackModelPremium.ViewHolder>() {

    @EpoxyAttribute
    lateinit var item: CashbackPremium

    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    override fun bind(holder: ViewHolder) {
        super.bind(holder)

        holder.listener = clickListener
        holder.setUpView(item)
    }

    /**
     * The click handler uses the listener of the model that was bound last.
     */
    class ViewHolder: EpoxyHolder() {
        lateinit var view: View
        var listener: LandingPageClickListener? = null
        private lateinit var data: CashbackPremium

        override fun bindView(itemView: View) {
            this.view = itemView

            // data is set only in setUpView, so a click before the first bind would throw; if
            // listener is null, clicks do nothing.
            itemView.setOnClickListener {
                listener?.onCashbackClick(it, data)
            }

            // Card takes 80% of the screen width with a 3:2 aspect ratio
            val layoutParams = itemView.layoutParams
            // Throws if the view's context is not an Activity. On a 1080 px screen the card is 864
            // px wide and 576 px high.
            layoutParams.width = ((view.context as Activity).getScreenWidth() * 0.8f).toInt()
            layoutParams.height = (layoutParams.width * 0.6666667f).toInt()

            view.layoutParams = layoutParams
        }

        fun setUpView(item: CashbackPremium) {
            this.data = item

            view.findViewById<ImageView>(R.id.imageViewItem).load(
                centerCrop = true,
                imageUrl = item.image.orEmpty(),
                roundedCorners = 20,
                placeholder = R.drawable.wide_image_placeholder,
                onFailed = {
                    view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.wide_image_placeholder)
                }
            )
        }
    }
}
