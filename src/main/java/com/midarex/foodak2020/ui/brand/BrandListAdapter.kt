package com.midarex.foodak2020.ui.brand

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.models.brand.Brand

/**
 * This class represents the implementation of [PagedListAdapter] specifically used for showing
 * the brand list in UI.
 *
 * Since, [BrandListAdapter] extends [PagedListAdapter] so it must have [DiffUtil.ItemCallback].
 */
open class BrandListAdapter(
    private val onRowClicked: ((Brand) -> Any)? = null,
    private val isPremium: Boolean = false,
    private val onUnFavouriteClicked: ((View, Brand) -> Any)? = null
) : PagedListAdapter<Brand, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Every view type gets a BrandViewHolder, so the cast in onBindViewHolder always holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BrandViewHolder(parent, onRowClicked, onUnFavouriteClicked, isPremium)
    }

    /**
     * getItem may return null for a position not loaded yet, so bind receives a nullable Brand.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BrandViewHolder).bind(getItem(position), position)
    }

    companion object {
        /**
         * Compares brands by ID and by equality, and returns a new Any() as change payload
         * for every changed item.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Brand>() {
            // Brand details may have changed if reloaded from the repository,
            // but ID is fixed.
            override fun areItemsTheSame(
                oldItem: Brand,
                newItem: Brand,
            ): Boolean = oldItem.id == newItem.id

            // When this returns false, the non-null payload below makes RecyclerView rebind the
            // existing holder in place instead of swapping it with a cross-fade.
            override fun areContentsTheSame(
                oldItem: Brand,
                newItem: Brand,
            ): Boolean = oldItem == newItem

            // return non null payload for changed items.
            override fun getChangePayload(oldItem: Brand, newItem: Brand): Any = Any()
        }
    }
}
