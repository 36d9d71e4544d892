/*
 * Shows individual menu items from a search in a RecyclerView row list. ListAdapter diffs each
 * submitted list with DIFF_CALLBACK. onCreateViewHolder inflates a row and gives it the click
 * callback, and onBindViewHolder passes the item at that position to bind. Each holder keeps the
 * last bound item, so the listeners it sets once in init act on whatever row it currently shows
 * after recycling. Tapping a row passes the brand object and the item id to the callback, and
 * tapping the image opens it fullscreen.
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
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_search_brand_item.view.*

class BrandItemsListAdapter(
    private val onRowClicked: ((brand: Brand, itemId: Long) -> Any)? = null
) :
    ListAdapter<SearchBrandItem, BrandItemsListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchBrandItem>() {
            override fun areItemsTheSame(
                oldItem: SearchBrandItem,
                newItem: SearchBrandItem
            ): Boolean {
                // Rows are matched by id, so an entry with the same id but changed fields is
                // redrawn in place instead of being removed and inserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: SearchBrandItem,
                newItem: SearchBrandItem
            ): Boolean {
                // Compares the items with equals, and a false result makes the row rebind.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_brand_item,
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
        view: View, private val onRowClicked: ((brand: Brand, itemId: Long) -> Any)? = null
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * Set by bind, and read by the init listeners when a click happens, so a recycled holder
         * reports the item it now shows.
         */
        private lateinit var item: SearchBrandItem

        /**
         * The language is read once per holder and reused for every text lookup and for
         * toBrandObject.
         */
        private val language = ResourceProvider(itemView.context).getLanguage()

        init {
            itemView.setOnClickListener {
                // A row whose itemId is null ignores taps, because the callback needs a non-null
                // id.
                item.itemId?.let { id ->
                    onRowClicked?.invoke(item.toBrandObject(language), id)
                }
            }
            itemView.imageViewItem.setOnClickListener {
                // An item with no image passes an empty string as the only entry in the fullscreen
                // list.
                itemView.imageViewItem.setFullscreenExpand(arrayListOf(item.itemImage.orEmpty()))
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(_item: SearchBrandItem) {
            item = _item

            itemView.textViewName.text = item.getItemName(language)
            itemView.textViewBrandName.text = item.getBrandName(language)
            itemView.textViewCategoryName.text = item.getCategoryName(language)

            // On a failed load, the placeholder is set again explicitly, so a recycled row never
            // keeps the previous item's picture.
            itemView.imageViewItem.load(
                centerCrop = true,
                imageUrl = item.itemImage.orEmpty(),
                roundedCorners = 10,
                onFailed = {
                    itemView.imageViewItem.setImageResource(R.drawable.ic_placeholder_brand)
                },
                placeholder = R.drawable.ic_placeholder_brand
            )

            // A null price sets the text to null, which clears the price left over from a recycled
            // row.
            itemView.textViewPrice.text = item.itemPrice?.toCurrency(
                itemView.context.getString(R.string.common_text_currency)
            )
        }
    }
}
