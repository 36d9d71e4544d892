package com.midarex.foodak2020.ui.cameragallery.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.midarex.foodak2020.R

/**
 * Grid of the device's photos or videos. A cell selected through the tracker shows dimmed.
 */
class MediaAdapter(private val clickListener: ImageClickListener) :
    ListAdapter<MediaStoreItem, MediaAdapter.ViewHolder>(DIFF_CALLBACK) {

    private var tracker: SelectionTracker<String>? = null

    fun setTracker(tracker: SelectionTracker<String>) {
        this.tracker = tracker
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_media, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, tracker?.isSelected(item.contentUri.toString()) == true)
        holder.itemView.setOnClickListener { clickListener.onClick(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var item: MediaStoreItem? = null

        fun bind(item: MediaStoreItem, selected: Boolean) {
            this.item = item
            val imageView = itemView.findViewById<ImageView>(R.id.imageViewMedia)
            Glide.with(imageView).load(item.contentUri).centerCrop().into(imageView)
            itemView.findViewById<View>(R.id.imageViewVideo).visibility = if (item.isVideo) View.VISIBLE else View.GONE
            itemView.isActivated = selected
            itemView.alpha = if (selected) 0.5f else 1f
        }

        fun getItemDetails(): ItemDetailsLookup.ItemDetails<String> =
            object : ItemDetailsLookup.ItemDetails<String>() {
                override fun getPosition(): Int = absoluteAdapterPosition
                override fun getSelectionKey(): String? = item?.contentUri?.toString()
            }
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MediaStoreItem>() {
            override fun areItemsTheSame(oldItem: MediaStoreItem, newItem: MediaStoreItem) =
                oldItem.contentUri == newItem.contentUri

            override fun areContentsTheSame(oldItem: MediaStoreItem, newItem: MediaStoreItem) =
                oldItem == newItem
        }
    }
}
