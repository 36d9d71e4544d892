/*
 * Shows a placeholder card for one brand slot in a grid, with its look and margins chosen by two
 * attributes. bind passes premium and position to the holder, whose setUpView first sets the
 * horizontal margins and then the card's background and stroke colors. The holder keeps the item
 * view from bindView, so bindView must run before setUpView. In premium mode the slots form two
 * columns with a highlighted card; otherwise they form three columns with a plain card.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.extensions.px

@EpoxyModelClass(layout = R.layout.brand_loader_item)
abstract class BrandLoaderModel : EpoxyModelWithHolder<BrandLoaderModel.BrandLoaderHolder>() {

    /**
     * Selects both the color pair and whether margins follow a two-column or a three-column
     * pattern.
     */
    @EpoxyAttribute
    var premium: Boolean = false

    /**
     * Zero-based adapter index; only its remainder modulo the column count matters for the
     * margins.
     */
    @EpoxyAttribute
    var position: Int = 0

    override fun bind(holder: BrandLoaderHolder) {
        super.bind(holder)
        holder.setUpView(premium, position)
    }

    inner class BrandLoaderHolder : EpoxyHolder() {

        /**
         * Set in bindView; using the holder before that throws because the property is lateinit.
         */
        private lateinit var view: View

        override fun bindView(itemView: View) {
            this.view = itemView
        }

        fun setUpView(isPremium: Boolean, position: Int) {

            // Runs before the color change, and both steps use the same premium value: bind passes
            // it as isPremium, and the margin code reads the model's premium field directly.
            changeMarginAccordingToPosition(position)


            if (isPremium) {
                view.findViewById<MaterialCardView>(R.id.cardViewShimmer).setCardBackgroundColor(
                    ContextCompat.getColor(view.context, R.color.premiumBackground)
                )
                view.findViewById<MaterialCardView>(R.id.cardViewShimmer).strokeColor =
                    ContextCompat.getColor(view.context, R.color.colorAccent)
            } else {
                view.findViewById<MaterialCardView>(R.id.cardViewShimmer).setCardBackgroundColor(
                    ContextCompat.getColor(view.context, R.color.white)
                )
                view.findViewById<MaterialCardView>(R.id.cardViewShimmer).strokeColor =
                    ContextCompat.getColor(view.context, R.color.edges)
            }
        }

        /**
         * Numbers slots from 1 and picks outer or inner margins by column. Premium: position 0
         * gives index 1 and margins 16/8; position 1 gives 8/16. Plain: positions 0, 1 and 2 give
         * 16/0, 6/6 and 0/16, and position 3 starts again at 16/0. A negative index gives a
         * negative remainder, so it falls into else and the margins stay as they were.
         */
        private fun changeMarginAccordingToPosition(position: Int) {
            // Assumes the item view carries RecyclerView layout params, so the cast fails for any
            // other parent. The margins are changed on this params object in place.
            val layoutParam = (view.layoutParams as RecyclerView.LayoutParams)
            val index = position + 1
            if (premium) {
                when (index % 2) {
                    1 -> {
                        layoutParam.marginStart = 16.px()
                        layoutParam.marginEnd = 8.px()
                    }
                    0 -> {
                        layoutParam.marginStart = 8.px()
                        layoutParam.marginEnd = 16.px()
                    }
                    else -> {
                        // Do nothing
                    }
                }
            } else {
                when (index % 3) {
                    1 -> {
                        layoutParam.marginStart = 16.px()
                        layoutParam.marginEnd = 0.px()
                    }
                    2 -> {
                        layoutParam.marginStart = 6.px()
                        layoutParam.marginEnd = 6.px()
                    }
                    0 -> {
                        layoutParam.marginStart = 0.px()
                        layoutParam.marginEnd = 16.px()
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }
}
