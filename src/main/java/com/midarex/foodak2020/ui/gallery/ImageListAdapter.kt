/*
 * Binds GalleryItem rows into image cells through a ListAdapter. Each url is loaded with the load
 * extension using center crop, and the gallery placeholder is shown while loading and again on
 * failure. The optional click callback is passed to every holder when it is created and is invoked
 * with the holder's ImageView and position.
 */
package com.midarex.foodak2020.ui.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.item_image_list.view.*

class ImageListAdapter(
  private val onRowClicked: ((ImageView, position: Int) -> Any)? = null
) : ListAdapter<GalleryItem, ImageListAdapter.ImageViewHolder>(DIFF_CALLBACK) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
    return ImageViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.item_image_list,
        parent,
        false
      ),
      onRowClicked
    )
  }

  override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  class ImageViewHolder(
    view: View, private val onRowClicked: ((ImageView, position: Int) -> Any)? = null
  ) : RecyclerView.ViewHolder(view) {

    init {
      // adapterPosition is read when the click happens, not when the row is bound, so rows that
      // moved since binding still report their current index.
      itemView.setOnClickListener { onRowClicked?.invoke(itemView.imageViewImage, adapterPosition) }
    }

    fun bind(galleryItem: GalleryItem) {
      // A null url becomes an empty string. onFailed sets the placeholder explicitly, so a failed
      // cell never keeps the image of a recycled row.
      itemView.imageViewImage.load(centerCrop = true,
        imageUrl = galleryItem.url ?: "",
        null,
        onFailed = {
          itemView.imageViewImage.setImageResource(R.drawable.ic_placeholder_gallery)
        },
        placeholder = R.drawable.ic_placeholder_gallery)
    }
  }

  companion object {
    /**
     * Both checks use ==. An equal pair is never reported as changed, and an unequal pair counts
     * as a removal plus an insertion rather than an in-place update.
     */
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryItem>() {

      override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean =
        oldItem == newItem

      override fun areContentsTheSame(
        oldItem: GalleryItem,
        newItem: GalleryItem
      ): Boolean =
        oldItem == newItem
    }
  }

}
