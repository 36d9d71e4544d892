/*
 * Shows a square loader card in the shared section-item layout. The holder sizes the card once, in
 * bindView, to 32% of the activity's screen width for both sides. For example, 1080 px gives
 * 345.6, which truncates to 345 by 345. Because no bind override exists, the size is not
 * recalculated when the holder is reused.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.app.Activity
import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.extensions.getScreenWidth

@EpoxyModelClass(layout = R.layout.item_landing_page_section_item_loader)
abstract class SquareItemLoaderModel : EpoxyModelWithHolder<SquareItemLoaderModel.SquareItemLoaderHolder>() {

    inner class SquareItemLoaderHolder : EpoxyHolder() {

        private lateinit var view: View

        override fun bindView(itemView: View) {
            this.view = itemView
            val layoutParams = itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams
            // Requires the item view's context to be an Activity; any other context makes this
            // cast throw.
            val screenSize = (view.context as Activity).getScreenWidth()
            layoutParams.width = (0.32f * screenSize).toInt()
            layoutParams.height = (layoutParams.width)
            itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams = layoutParams
        }
    }
}
