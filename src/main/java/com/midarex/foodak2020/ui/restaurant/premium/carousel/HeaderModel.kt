/*
 * Epoxy model for a menu header: its holder looks up the title view when the item view is bound,
 * and each bind writes the title attribute into that view.
 */
package com.midarex.foodak2020.ui.restaurant.premium.carousel

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R

@EpoxyModelClass(layout = R.layout.item_menu_header)
abstract class HeaderModel : EpoxyModelWithHolder<HeaderModel.HeaderHolder>() {
    /**
     * Must be set before binding; an unset lateinit throws on access.
     */
    @EpoxyAttribute
    lateinit var title: String
    override fun bind(holder: HeaderHolder) {
        super.bind(holder)
        holder.headerTitle.text = title
    }

    inner class HeaderHolder : EpoxyHolder() {
        lateinit var headerTitle: AppCompatTextView
        override fun bindView(itemView: View) {
            headerTitle = itemView.findViewById(R.id.textViewName)

        }

    }

}
