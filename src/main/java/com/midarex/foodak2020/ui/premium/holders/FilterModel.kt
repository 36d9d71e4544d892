/*
 * Shows one LandingPageFilter as a tile with its name and an icon chosen by its FilterType, and
 * reports taps to the click listener with the tapped view. bindView runs once per inflated view,
 * saving the view and installing the tap handler. bind then calls setUpView, which records the
 * filter the handler passes on and fills the views.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener

@EpoxyModelClass(layout = R.layout.item_landing_page_filter)
abstract class FilterModel:EpoxyModelWithHolder<FilterModel.ViewHolder>() {
    @EpoxyAttribute
    lateinit var item: LandingPageFilter

    @EpoxyAttribute
    var clickListener: LandingPageClickListener? = null

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item)
    }


    inner class ViewHolder : EpoxyHolder() {
        private lateinit var view: View
        private lateinit var filter: LandingPageFilter
        override fun bindView(itemView: View) {
            view = itemView

            // The handler reads clickListener from the enclosing model instance and filter from
            // the latest setUpView. Because filter is lateinit, a tap before setUpView would
            // throw.
            itemView.setOnClickListener {
                clickListener?.onFilterClick(it,filter)
            }

        }


        fun setUpView(item: LandingPageFilter) {
            // Kept so the tap handler reports the filter now displayed, not one from an earlier
            // bind.
            filter = item
            view.findViewById<TextView>(R.id.textViewName).text = item.name
            // The when is an expression with no else branch, so it must cover every FilterType.
            // Each of the twelve branches maps one type to its icon, and a new type needs a branch
            // here before this compiles.
            view.findViewById<ImageView>(R.id.imageViewItem).setImageResource(when(item.type){
                FilterType.BREAKFAST->R.drawable.ic_filter_breakfast
                FilterType.LUNCH->R.drawable.ic_filter_lunch
                FilterType.DINNER->R.drawable.ic_filter_dinner
                FilterType.DESSERT->R.drawable.ic_filter_dessert
                FilterType.MADE_IN_QATAR->R.drawable.ic_filter_made_in_qatar
                FilterType.UNDER_30_MIN->R.drawable.ic_filter_under_30_mins
                FilterType.PREMIUM->R.drawable.ic_filter_premium
                FilterType.DEALS->R.drawable.ic_filter_deals
                FilterType.PICK_UP->R.drawable.ic_filter_pickup
                FilterType.CAKES-> R.drawable.ic_filter_cake
                FilterType.PARTY-> R.drawable.ic_filter_party
                FilterType.POCKET_FRIENDLY-> R.drawable.ic_filter_pocket_friendly
            })
        }
    }

}
