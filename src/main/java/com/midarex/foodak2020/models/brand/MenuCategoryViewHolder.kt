/*
 * MenuCategoryViewHolder shows a MenuCategory's name in the header layout's textViewName. Its
 * constructor styles that view once, and bind only swaps the text.
 */
package com.midarex.foodak2020.models.brand

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.restaurant.RestaurantListAdapter

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class MenuCategoryViewHolder(view: View?, adapter: RestaurantListAdapter?) :
    FlexibleViewHolder(view, adapter, true) {

    /**
     * The background is set once per holder, not on every bind, since recycled holders keep it.
     */
    init {
        itemView.findViewById<TextView>(R.id.textViewName)?.also {
            it.background = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.background_rounded_restaurant_category
            )
        }
    }

    /**
     * If the layout has no textViewName, the lookup yields null and binding does nothing.
     */
    fun bind(item: MenuCategory) {
        itemView.findViewById<TextView>(R.id.textViewName)
            ?.also {
                it.text = item.name
            }
    }
}
