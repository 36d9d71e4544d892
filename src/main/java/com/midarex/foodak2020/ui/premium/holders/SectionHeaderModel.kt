/*
 * Shows a section title in an Epoxy grid, taken from a string resource or from plain text, in
 * white for premium sections and black otherwise, across spanSize columns.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R

@EpoxyModelClass(layout = R.layout.item_section_header)
abstract class SectionHeaderModel : EpoxyModelWithHolder<SectionHeaderModel.SectionHeaderHolder>() {

    @EpoxyAttribute
    var title: String? = null

    @EpoxyAttribute
    var titleRes: Int? = null


    @EpoxyAttribute
    var premium = false

    @EpoxyAttribute
    var spanSize: Int = 1
    override fun bind(holder: SectionHeaderHolder) {
        super.bind(holder)
        holder.setUpView(premium, title, titleRes)
    }

    /**
     * Returns spanSize whatever the total span count is, so with the default of 1 the header fills
     * a single column.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = spanSize

    inner class SectionHeaderHolder : EpoxyHolder() {
        private lateinit var view: View
        override fun bindView(itemView: View) {
            view = itemView
        }

        fun setUpView(premium: Boolean, title: String?, titleRes: Int?) {
            // titleRes wins when it is set, and title is used only when titleRes is null; when
            // both are null the text is empty.
            view.findViewById<TextView>(R.id.textViewSection).text = titleRes?.let { view.context.getString(it) } ?: title
            // Both branches set a colour, because a recycled view would otherwise keep the colour
            // of the header it showed before.
            if (premium)
                view.findViewById<TextView>(R.id.textViewSection).setTextColor(ContextCompat.getColor(view.context, R.color.white))
            else
                view.findViewById<TextView>(R.id.textViewSection).setTextColor(ContextCompat.getColor(view.context, R.color.black))
        }
    }
}
