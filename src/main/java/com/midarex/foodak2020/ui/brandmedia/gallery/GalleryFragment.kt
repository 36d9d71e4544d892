/*
 * Shows the gallery images in a three-column grid and opens a tapped image full screen. The item
 * list comes in through the constructor and is handed to ImageListAdapter, whose row clicks call
 * loadImage with the tapped image view and its position.
 */
package com.midarex.foodak2020.ui.brandmedia.gallery

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.views.ItemDecorationCustomMargins
import kotlinx.android.synthetic.main.fragment_restaurant_gallery.view.*
import org.koin.android.ext.android.inject

class GalleryFragment(var galleryItemsList: List<GalleryItem>) :
    BaseFragment(R.layout.fragment_restaurant_gallery) {
    companion object {
        const val GALLERY_ITEMS = "gallery_items"
    }

    /**
     * The adapter is built with the fragment, so loadImage can read its currentList, and it calls
     * loadImage on each row tap.
     */
    private val galleryListAdapter = ImageListAdapter(this::loadImage)

    private val eventLogger: EventLogger by inject()

    override fun setupViews(rootView: View) {
        eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[2])
        requireView().recyclerViewGalleryImagesList.layoutManager =
            GridLayoutManager(requireContext(), 3)
        requireView().recyclerViewGalleryImagesList.adapter = galleryListAdapter
        requireView().recyclerViewGalleryImagesList.addItemDecoration(ItemDecorationCustomMargins(1, 1, 1, 1))

        galleryListAdapter.submitList(galleryItemsList)
    }

    // Opens the tapped image full screen, browsable through the whole list
    private fun loadImage(imageView: ImageView, position: Int) {
        // Passing currentList keeps the position aligned with the list being shown, and an item
        // with a null url is passed as empty text.
        imageView.setFullscreenExpand(
            galleryListAdapter.currentList,
            position,
            loaderString = { it.url.orEmpty() },
        )
    }

}
