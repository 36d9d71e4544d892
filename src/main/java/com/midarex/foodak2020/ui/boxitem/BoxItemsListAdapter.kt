/*
 * Shows each item of one box as a row with a quantity counter and a banner image, and turns the
 * chosen quantities back into ItemBox entries. Quantities are stored on the Item objects in
 * box.items, so counters survive rebinding and getSelectedBoxes reads them directly. Each row's
 * plus button checks the sum over all items against maxQuantityAllowed before incrementing. Every
 * change reports the new sum through ItemClickListener.
 */
package com.midarex.foodak2020.ui.boxitem

import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Box
import com.midarex.foodak2020.models.brand.Item
import com.midarex.foodak2020.models.cart.ItemBox
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import kotlinx.android.synthetic.main.item_box_customization_premium.view.*

class BoxItemsListAdapter(
    private val listener: ItemClickListener,
    private var box: Box
) : RecyclerView.Adapter<BoxItemsListAdapter.ViewHolder>() {

    // Read when a row is bound, so a new value reaches rows only after they are rebound; at 0 no
    // item can be increased.
    var maxQuantityAllowed = 0

    override fun getItemCount(): Int = if (box.items != null) box.items!!.size else 0


    interface ItemClickListener {
        fun onQuantityChanged(quantity: Int)
    }

    // Only items with a positive quantity are included, each as an ItemBox built from the box id,
    // the quantity and the item id; a null item list yields an empty list.
    fun getSelectedBoxes(): ArrayList<ItemBox> {
        val itemBoxes = arrayListOf<ItemBox>()
        if (box.items != null) {
            for (boxItem in box.items!!) {
                if (boxItem.quantity > 0)
                    itemBoxes.add(ItemBox(box.id, boxItem.quantity, boxItem.id))
            }
        }
        return itemBoxes
    }

    class ViewHolder(view: View, private val listener: ItemClickListener) :
        RecyclerView.ViewHolder(view) {

        private var boxItem: Item? = null

        fun bind(
            item: Item,
            maxQuantityAllowed: Int,
            items: MutableList<Item>
        ) {
            boxItem = item

            itemView.textViewName.text = boxItem?.piece_name
            itemView.textViewItemGram.text = boxItem?.piece_metric_name
            itemView.textViewItemDesc.text = boxItem?.piece_description_name
            itemView.textViewBoxItemNumber.text =
                boxItem?.quantity.toString()
            itemView.buttonAddBoxItem.setOnClickListener {
                // When the sum already reaches the maximum, the item stays unchanged, yet the
                // listener gets the sum plus one: with max 5 and sum 5 it receives 6.
                if (!validateSelectedQuantity(items, maxQuantityAllowed)) {
                    listener.onQuantityChanged(getQuantity(items) + 1)
                    return@setOnClickListener
                }
                boxItem?.quantity = boxItem?.quantity!! + 1
                itemView.textViewBoxItemNumber.text =
                    boxItem?.quantity.toString()

                listener.onQuantityChanged(getQuantity(items))

            }
            itemView.buttonMinusBoxItem.setOnClickListener {
                // The counter never drops below zero through this button, and nothing is reported
                // at zero.
                if (boxItem?.quantity!! > 0) {
                    boxItem?.quantity = boxItem?.quantity!! - 1
                    itemView.textViewBoxItemNumber.text =
                        boxItem?.quantity.toString()
                    listener.onQuantityChanged(getQuantity(items))
                }
            }

            // A missing image URL becomes an empty string; the success callback shows the
            // drawable, and the failure callback hides the banner but keeps its layout space.
            itemView.imageViewBanner
                .load(
                    true,
                    item.image ?: "",
                    20,
                    {
                        itemView.imageViewBanner.visibility = VISIBLE
                        itemView.imageViewBanner.setImageDrawable(it)
                    },
                    {
                        itemView.imageViewBanner.visibility = INVISIBLE
                    },
                    null
                )

            itemView.imageViewBanner.setOnClickListener {
                itemView.imageViewBanner.setFullscreenExpand(
                    arrayListOf(item.image ?: ""),
                    0,
                    R.drawable.ic_placeholder_menu_fullscreen
                )
            }
        }

        private fun validateSelectedQuantity(
            items: MutableList<Item>,
            maxQuantityAllowed: Int
        ): Boolean {
            return getQuantity(items) < maxQuantityAllowed
        }

        private fun getQuantity(items: MutableList<Item>): Int {
            var totalQuantity = 0
            items.forEach {
                totalQuantity += it.quantity
            }
            return totalQuantity
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_box_customization_premium,
                    parent,
                    false
                ), listener
        )

    // The whole items list is passed so each row's sum covers every item in the box.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(box.items!![position], maxQuantityAllowed, box.items ?: arrayListOf())
}
