/*
 * Shows a loader card in the layout that is shared with the section and square item loaders. The
 * holder only keeps the item view and leaves the card at the size the layout gives it.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.midarex.foodak2020.R

@EpoxyModelClass
abstract class FilterItemLoaderModel : EpoxyModelWithHolder<FilterItemLoaderModel.LoaderHolder>() {

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    /**
     * Reuses the section-item loader layout; the fixed view type override keeps these holders
     * apart from those of other models.
     */
    override fun getDefaultLayout(): Int {
        return R.layout.item_landing_page_section_item_loader
    }

    inner class LoaderHolder : EpoxyHolder() {

        private lateinit var view: View

        override fun bindView(itemView: View) {
            this.view = itemView
            // Reads the card's params and assigns the same object back unchanged, which only makes
            // the card request a new layout.
            val layoutParams = itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams
            itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams = layoutParams
        }
    }
}
