/*
 * Adapts a paged brand list for a RecyclerView by wrapping it with a video spotlight header at
 * position 0 and a trailing spacer row after the last brand. Brand rows go to the parent
 * BrandListAdapter's holders with their positions shifted down by one. The header's display
 * depends on three fields: spotlight state, spotlight visibility and brand loading. Each public
 * setter saves its value and then rebinds the header's holder in place if it is currently laid
 * out. A header bound later picks up the stored values in onBindViewHolder.
 */
package com.midarex.foodak2020.ui.subpage.restaurants

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.BrandCard
import com.midarex.foodak2020.ui.brand.BrandListAdapter
import com.midarex.foodak2020.ui.brand.BrandViewHolder
import com.midarex.foodak2020.ui.landingpage.VideoSpotlightState

class SubPageRestaurantMainAdapter(
    private val onVideoBrandClicked: (BrandCard) -> Any,
    private val setVideoRecyclerViewListener: (View, Int) -> Any,
    onRowClicked: ((Brand) -> Any)? = null,
    private val isPremium: Boolean = false
) : BrandListAdapter(onRowClicked, isPremium) {

    /**
     * Kept so the setters can look up the holder at adapter position 0 and rebind the header
     * directly.
     */
    private var attachedRecyclerView: RecyclerView? = null
    /**
     * Passed to the header on every bind, so a header created after a setter call still shows the
     * latest value.
     */
    private var showBrands = false
    private var videoSpotlightState: VideoSpotlightState =
        VideoSpotlightState()
    private var showVideoSpotlight = true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        // With 5 brands this gives 7 rows: header at 0, brands at 1 to 5, spacer at 6.
        return super.getItemCount() + 1 + 1 // +1 for VideoSpotlight, +1 for final space
    }

    override fun getItemViewType(position: Int): Int {
        // Checked in order, so with no brands itemCount is 2: position 0 is the header and
        // position 1 is the spacer.
        return when (position) {
            0 -> VIDEO_SPOTLIGHT_BRANDS_HEADER_SECTION
            itemCount - 1 -> FINAL_SPACE
            else -> BRANDS_SECTION
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIDEO_SPOTLIGHT_BRANDS_HEADER_SECTION) {
            VideoSpotlightBrandHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sub_landing_page_brands_header, parent, false),
                onVideoBrandClicked, setVideoRecyclerViewListener, isPremium
            )
        } else super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Brand rows read getItem(position - 1), so position 3 binds brand index 2; the spacer row
        // matches neither branch and is not bound here.
        when (holder) {
            is VideoSpotlightBrandHeaderViewHolder -> holder.bindViewHolder(
                videoSpotlightState,
                showVideoSpotlight,
                showBrands
            )
            is BrandViewHolder -> holder.bind(getItem(position - 1), position - 1)
        }
    }

    /**
     * The spotlight visibility is updated before the list is submitted, so the header reflects the
     * search mode even while the new page loads.
     */
    fun setBrandsData(pagedList: PagedList<Brand>, isNotSearching: Boolean) {
        // Show video brands spotlight only if not searching
        showVideoSpotlight(isNotSearching)

        submitList(pagedList)
    }

    private fun showVideoSpotlight(showVideoSpotlight: Boolean) {
        // An unchanged value skips the rebind, so the header's views are not refreshed on every
        // list submission.
        if(this.showVideoSpotlight == showVideoSpotlight)
            return
        this.showVideoSpotlight = showVideoSpotlight
        (attachedRecyclerView?.findViewHolderForAdapterPosition(0) as? VideoSpotlightBrandHeaderViewHolder)?.bindViewHolder(
            videoSpotlightState,
            showVideoSpotlight,
            showBrands
        )
    }

    fun updateVideoSpotlightState(spotlightState: VideoSpotlightState) {
        videoSpotlightState = spotlightState
        (attachedRecyclerView?.findViewHolderForAdapterPosition(0) as? VideoSpotlightBrandHeaderViewHolder)?.bindViewHolder(
            spotlightState,
            showVideoSpotlight,
            showBrands
        )
    }

    fun showLoadingBrands(showBrands: Boolean) {
        this.showBrands = showBrands
        (attachedRecyclerView?.findViewHolderForAdapterPosition(0) as? VideoSpotlightBrandHeaderViewHolder)?.bindViewHolder(
            videoSpotlightState,
            showVideoSpotlight,
            showBrands
        )
    }

    fun getBrandsCount(): Int {
        // With itemCount 7 this returns 5, the same as the parent's item count.
        return itemCount - 2 // -1 for header and -1 for final space
    }

    companion object {
        /**
         * The view type values only need to differ from one another; the header type gets its own
         * holder here, and the other types go to the parent adapter.
         */
        const val VIDEO_SPOTLIGHT_BRANDS_HEADER_SECTION = 100
        const val BRANDS_SECTION = 101
        const val FINAL_SPACE = 102
    }
}
