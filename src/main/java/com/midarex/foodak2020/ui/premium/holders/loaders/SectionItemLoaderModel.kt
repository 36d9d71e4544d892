/*
 * Shows a loader card in the shared section-item layout and sizes it to match one of four kinds of
 * real item. bind passes loaderType to the holder, and setViewType takes the card's layout params,
 * sets a width and height for that kind, and assigns the params back. Three kinds scale with the
 * activity's screen width, and FILTER uses fixed density-based sizes.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.app.Activity
import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.extensions.px

@EpoxyModelClass
abstract class SectionItemLoaderModel : EpoxyModelWithHolder<SectionItemLoaderModel.ItemLoaderHolder>() {

    /**
     * Selects the card's size on each bind. WIDE is used when the caller does not set it.
     */
    @EpoxyAttribute
    var loaderType: LoaderType = LoaderType.WIDE

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ItemLoaderHolder) {
        super.bind(holder)
        holder.setViewType(loaderType)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_landing_page_section_item_loader
    }

    inner class ItemLoaderHolder : EpoxyHolder() {

        private lateinit var view: View

        override fun bindView(itemView: View) {
            this.view = itemView
        }

        /**
         * Runs on every bind rather than only once in bindView, so a recycled holder is resized to
         * the current model's kind.
         */
        fun setViewType(loaderType: LoaderType) {
            val layoutParams = view.findViewById<MaterialCardView>(R.id.cardView).layoutParams
            when (loaderType) {
                LoaderType.WIDE -> {
                    // Requires the view's context to be an Activity; any other context makes this
                    // cast throw.
                    val screenSize = (view.context as Activity).getScreenWidth()
                    // Width is 80% of the screen, and height is two thirds of the width. For a
                    // width of 1080 px this gives 864 by 576.
                    layoutParams.width = (0.8f * screenSize).toInt()
                    layoutParams.height = (0.6666667f * layoutParams.width).toInt()

                }
                LoaderType.NARROW -> {
                    val screenSize = (view.context as Activity).getScreenWidth()
                    // Width is 32% of the screen, and the height is about five thirds of the
                    // width. For 1080 px, 345.6 truncates to 345, and 345 × 1.6666666f is just
                    // under 575, which truncates to 574.
                    layoutParams.width = (0.32f * screenSize).toInt()
                    layoutParams.height = (1.6666666f * layoutParams.width).toInt()
                }
                LoaderType.SQUARE -> {
                    val screenSize = (view.context as Activity).getScreenWidth()
                    layoutParams.width = (0.32f * screenSize).toInt()
                    // Uses the same 32% width as NARROW and makes the card square, so 1080 px
                    // gives 345 by 345.
                    layoutParams.height = (layoutParams.width)
                }
                LoaderType.FILTER -> {
                    layoutParams.width = 70.px()
                    layoutParams.height = 100.px()
                }
            }

            // Assigning the params back makes the card request a layout with its new size.
            view.findViewById<MaterialCardView>(R.id.cardView).layoutParams = layoutParams
        }
    }

    enum class LoaderType {
        WIDE,
        NARROW,
        SQUARE,
        FILTER
    }
}
