/*
 * Shows the gallery items passed in the intent extra GALLERY_ITEMS as a three-column image grid.
 * Tapping a cell goes from the adapter's click callback to loadImage, which hands that cell's
 * ImageView, the adapter's current list and the tapped index to setFullscreenExpand.
 */
package com.midarex.foodak2020.ui.gallery

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.views.ItemDecorationCustomMargins

class GalleryActivity : BaseActivity(R.layout.activity_gallery) {

  /**
   * The callback reads galleryListAdapter.currentList, so a tap only sees the items that
   * submitList has already delivered.
   */
  private val galleryListAdapter =
    ImageListAdapter { imageView, position -> loadImage(imageView, position) }

  override fun setupViews() {
    findViewById<Toolbar>(R.id.toolbar).also { setToolbar(it, true) }
    findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.restaurant_details_button_gallery)

    findViewById<RecyclerView>(R.id.recyclerViewGalleryImagesList).also {
      it.layoutManager = GridLayoutManager(this, 3)
      it.adapter = galleryListAdapter
      it.addItemDecoration(
        ItemDecorationCustomMargins(1, 1, 1, 1)
      )
    }

    // If the extra is missing, the call returns null, and submitList(null) leaves the grid empty.
    galleryListAdapter.submitList(
      intent.getParcelableArrayListExtra<GalleryItem>(GALLERY_ITEMS)
    )
  }

  /**
   * Passes the whole list with the tapped index rather than one item. A null url is replaced with
   * an empty string.
   */
  private fun loadImage(imageView: ImageView, position: Int) {
    imageView.setFullscreenExpand(
      galleryListAdapter.currentList,
      position,
      loaderString = { it.url ?: "" }
    )
  }

  companion object {
    /**
     * Callers put an ArrayList of GalleryItem under this key.
     */
    const val GALLERY_ITEMS = "gallery_items"
  }

}
