package com.midarex.foodak2020.ui.landingpage.holders

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.layout_board_item.view.imageViewItem

@EpoxyModelClass(layout = R.layout.layout_board_item)
abstract class DealsForYouModel: EpoxyModelWithHolder<DealsForYouModel.ViewHolder>() {

    /**
     * Left out of the model's hash, so setting it does not change model equality; the listener is
     * read when the card is tapped, not at bind time.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var clickListener: LandingPageClickListener? = null

    @EpoxyAttribute
    lateinit var item: DealsForYou

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }

    inner class ViewHolder : EpoxyHolder() {

        private lateinit var data: DealsForYou

        @SuppressLint("ResourceType")
        override fun bindView(itemView: View) {
            view = itemView
            // Reads data at tap time, so a recycled holder reports whichever item was bound last.
            itemView.setOnClickListener { clickListener?.onDealsForYouClick(it, data) }

            val layoutParams: ViewGroup.LayoutParams = itemView.layoutParams
            // Card takes 80% of the screen width with a 3:2 aspect ratio
            val width: Int = ((view.context as Activity).getScreenWidth() * 0.80F).toInt()
            val height: Int = (width * 0.6666667F).toInt()

            layoutParams.width = width
            layoutParams.height = height

            itemView.layoutParams = layoutParams
        }

        fun setUpView(item: DealsForYou) {
            // Set before loading so a tap during the image load already sees this item. view was
            // assigned in bindView, which runs before bind.
            data = item
            view.imageViewItem.load(
                true,
                item.image.orEmpty(),
                20,
                onFailed = { view.imageViewItem.setImageResource(R.drawable.wide_image_placeholder) },
                placeholder = R.drawable.wide_image_placeholder
            )
        }

        lateinit var view: View
    }
}
