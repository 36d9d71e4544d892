/*
 * Shows the selected search filters as tag rows in a RecyclerView, with an extra "clear all" row
 * in front, so there is always one more row than filters. onBindViewHolder shifts each position
 * down by one to index into filters. Each holder's click listener uses its adapter position to
 * choose between the clear-all callback and the tag-removal callback. setList replaces the whole
 * list and redraws every row.
 */
package com.midarex.foodak2020.ui.searchrestaurants.search.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.filters.Cuisine
import com.midarex.foodak2020.models.filters.ItemTag
import com.midarex.foodak2020.ui.searchrestaurants.SelectableItem

class FiltersListAdapter(
    private val onTagRemoved: ((SelectableItem, position: Int) -> Any)? = null,
    private val onClearAll: (() -> Any)? = null
) : RecyclerView.Adapter<FiltersListAdapter.ViewHolder>() {
    val filters: ArrayList<SelectableItem> = arrayListOf()

    fun setList(filters: List<SelectableItem>) {
        this.filters.clear()
        this.filters.addAll(filters)
        notifyDataSetChanged()
    }

    /**
     * For example, two filters give three rows, and row 0 is the clear-all row.
     */
    override fun getItemCount(): Int = filters.size + 1//one for clear


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_tag, parent, false)
        return ViewHolder(
            v,
            onTagRemoved,
            onClearAll
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 2 binds filters[1]; position 0 never reads from filters.
        if (position == 0) holder.clearAllItem()
        else holder.bind(filters[position - 1])
    }

    class ViewHolder(
        view: View,
        private val onTagRemoved: ((SelectableItem, position: Int) -> Any)? = null,
        private val onClearAll: (() -> Any)? = null
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * Only bind assigns this, so the clear-all row never has it; its click goes to onClearAll
         * and never reads it.
         */
        private lateinit var filter: SelectableItem

        init {
            //first item clears all, any other item removes its tag
            itemView.setOnClickListener {
                if (adapterPosition == 0) onClearAll?.invoke()
                else onTagRemoved?.invoke(filter, adapterPosition)
            }
        }

        fun clearAllItem() {
            itemView.findViewById<TextView>(R.id.textViewTag).text =
                itemView.context.getString(R.string.search_button_clear_all)
        }

        fun bind(item: SelectableItem) {
            filter = item
            itemView.findViewById<TextView>(R.id.textViewTag).text =
                (filter.data() as? Cuisine)?.name ?: (filter.data() as? ItemTag)?.name
        }
    }
}
