/*
 * Shows suggested menu items as cart rows, each with a name, an image, a price and an add button.
 * setList replaces the rows in place and notifies the RecyclerView. onCreateViewHolder gives each
 * holder the add callback, and onBindViewHolder passes the item at that position to bind. Each
 * holder keeps its bound item, so the add listener, set once when the holder is created, reports
 * whichever item the row shows now.
 */
package com.midarex.foodak2020.ui.cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand

import kotlinx.android.synthetic.main.item_cart_suggested.view.*

class SuggestedItemsListAdapter(
        private val onAddItemClicked: (MenuItem) -> Unit,
        private val items : ArrayList<MenuItem> = arrayListOf()
    ): RecyclerView.Adapter< SuggestedItemsListAdapter.ViewHolder>(){

    // Kept separate from items; setInitialList replaces its contents without notifying the view.
    val initialList = arrayListOf<MenuItem>()

    // For example, going from 3 rows to 5 calls notifyDataSetChanged, while going from 4 rows to 4
    // calls notifyItemRangeChanged(0, 4).
    fun setList(items : List<MenuItem>){
        // The old size must be read before clear, because the comparison below needs the previous
        // count.
        val oldItemCount = this.items.size
        this.items.clear()
        this.items.addAll(items)

        // A new item count redraws the whole list; a list of the same size rebinds its rows.
        if (items.size!=oldItemCount)
            notifyDataSetChanged()
        else
            notifyItemRangeChanged(0, items.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cart_suggested, parent, false)
        return ViewHolder(view, onAddItemClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }



    fun setInitialList(initialList : List<MenuItem>){
        this.initialList.clear()
        this.initialList.addAll(initialList)
    }

    class ViewHolder(
        view: View,
        private val onAddItemClicked : (MenuItem) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * bind sets this before the row is shown, so it is set before any click can reach the add
         * listener.
         */
        private lateinit var menuItem: MenuItem

        /**
         * The listener reads menuItem at click time, so a recycled holder needs no new listener.
         */
        init {
            itemView.buttonAdd.setOnClickListener {
                onAddItemClicked(menuItem)
            }
        }

        fun bind(item: MenuItem){
            menuItem = item

            itemView.textViewName.text = item.name
            // A missing image is passed as an empty string; on failure the view goes invisible,
            // which keeps its space in the layout.
            itemView.imageViewItem.load(true, item.image ?: "", 20,
                { drawable ->
                    itemView.imageViewItem.visibility = View.VISIBLE
                    itemView.imageViewItem.setImageDrawable(drawable)
                },
                {
                    itemView.imageViewItem.visibility = View.INVISIBLE
                },
                null
            )
            // Tapping the image opens it fullscreen
            itemView.imageViewItem.setOnClickListener {
                itemView.imageViewItem.setFullscreenExpand(
                    imagesList = arrayListOf(item.image ?: ""),
                    placeholder = R.drawable.ic_placeholder_menu_fullscreen
                )
            }
            // The price is formatted with the currency text from string resources.
            itemView.textViewPrice.text = item.price.toCurrency(itemView.context.getString(
                R.string.common_text_currency))
        }



    }
}
