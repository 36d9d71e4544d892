/*
 * Binds gallery items to image rows, loading each url into the row's image view with a
 * placeholder. Taps are reported through an optional callback that gets the image view and the row
 * position.
 */
package com.midarex.foodak2020.ui.brandmedia.gallery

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

class ImageListAdapter(private val onRowClicked: ((ImageView, Int) -> Any)? = null) :
    ListAdapter<GalleryItem, ImageListAdapter.ImageViewHolder>(
        DIFF_CALLBACK
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_list, parent, false), onRowClicked
        )
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ImageViewHolder(
        view: View,
        private val onRowClicked: ((ImageView, Int) -> Any)? = null
    ) : RecyclerView.ViewHolder(view) {

        fun bind(galleryItem: GalleryItem) {
            // A null url becomes empty text; the placeholder shows while loading and is set again
            // if the load fails.
            itemView.imageViewImage.load(
                centerCrop = true,
                imageUrl = galleryItem.url.orEmpty(),
                null,
                onFailed = {
                    itemView.imageViewImage.setImageResource(
                        R.drawable.ic_placeholder_gallery
                    )
                },
                placeholder = R.drawable.ic_placeholder_gallery
            )
        }

        init {
            // The listener is set once per holder and reads adapterPosition at click time, so it
            // reports the row's current position, which can be RecyclerView.NO_POSITION while the
            // row is being removed; with no callback a tap does nothing.
            itemView.setOnClickListener {
                onRowClicked?.invoke(itemView.imageViewImage, adapterPosition)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryItem>() {
            // Both checks use equals, so an item that differs in any way equals compares counts as
            // removed and inserted, not changed in place.
            override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem) =
                oldItem == newItem

            override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem) =
                oldItem == newItem
        }
    }
}
