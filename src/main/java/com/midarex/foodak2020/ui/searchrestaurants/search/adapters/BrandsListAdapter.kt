/*
 * Shows brand (restaurant) search results in a RecyclerView, with the same ListAdapter and
 * ViewHolder layout as the item list. bind stores the entry and fills in the brand name, the
 * cuisines and the logo. The listeners set once in init use the stored entry: a row tap passes
 * only the brand object, and a logo tap opens the logo fullscreen. manageStatus turns a status
 * string into the visibility and text of the status label.
 */
package com.midarex.foodak2020.ui.searchrestaurants.search.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.SearchBrandItem
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_search_brand.view.*

class BrandsListAdapter(
    private val onRowClicked: ((brand: Brand) -> Any)? = null
) :
    ListAdapter<SearchBrandItem, BrandsListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchBrandItem>() {
            override fun areItemsTheSame(
                oldItem: SearchBrandItem,
                newItem: SearchBrandItem
            ): Boolean {
                // Brands are matched by id, so reordered or updated results animate as moves or
                // changes rather than as full replacements.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: SearchBrandItem,
                newItem: SearchBrandItem
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_brand,
                parent,
                false
            )
        return ViewHolder(view, onRowClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.bind(data)
    }

    class ViewHolder(
        view: View, private val onRowClicked: ((brand: Brand) -> Any)? = null
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * Assigned in bind and read by the init click listeners, so taps always act on the entry
         * the holder currently shows.
         */
        private lateinit var brand: SearchBrandItem

        private val language = ResourceProvider(itemView.context).getLanguage()

        init {
            itemView.setOnClickListener {
                // Unlike the item adapter, there is no id check here, so every tap reaches the
                // callback whenever one was given.
                onRowClicked?.invoke(brand.toBrandObject(language))
            }
            itemView.imageViewItem.setOnClickListener {
                // A brand without a logo passes an empty string as the image to expand.
                itemView.imageViewItem.setFullscreenExpand(arrayListOf(brand.restaurantLogo.orEmpty()))
            }
        }

        fun bind(item: SearchBrandItem) {
            brand = item

            itemView.textViewName.text = item.getBrandName(language)
            // Cuisines are joined with a comma and a space, so ["Pizza", "Burgers"] becomes
            // "Pizza, Burgers". A null list sets the text to null.
            itemView.textViewDetails.text = item.getCuisnines(language)?.joinToString(", ")

            itemView.imageViewItem.load(
                centerCrop = true,
                imageUrl = item.restaurantLogo.orEmpty(),
                roundedCorners = 10,
                onFailed = {
                    itemView.imageViewItem.setImageResource(R.drawable.ic_placeholder_brand)
                },
                placeholder = R.drawable.ic_placeholder_brand
            )
        }

        @SuppressLint("SetTextI18n")
        private fun manageStatus(status: String) {
            // Matching is exact and case-sensitive. "busy" and "pending" show the label with their
            // own string, and any other value, such as "Busy" or "open", hides it with GONE so it
            // takes no space.
            when (status) {
                "busy" -> {
                    itemView.textViewStatus.visibility = View.VISIBLE
                    itemView.textViewStatus.text =
                        itemView.context.getString(R.string.brand_listing_status_busy)
                }
                "pending" -> {
                    itemView.textViewStatus.visibility = View.VISIBLE
                    itemView.textViewStatus.text =
                        itemView.context.getString(R.string.brand_listing_status_pending)
                }
                else -> {
                    itemView.textViewStatus.visibility = View.GONE
                }
            }
        }
    }
}
