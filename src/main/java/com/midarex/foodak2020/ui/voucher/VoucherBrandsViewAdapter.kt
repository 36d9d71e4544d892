/*
 * Feeds a RecyclerView with one cell per voucher brand logo and, when showViewMoreCard is set, one
 * extra trailing cell that shows the count of extra brands. getItemCount adds that slot,
 * getItemViewType gives the position equal to the list size the view-more type, onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder fills each cell according to its holder
 * class.
 */
package com.midarex.foodak2020.ui.voucher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.voucher.VoucherBrands
import com.midarex.foodak2020.utils.glide.load

class VoucherBrandsViewAdapter(
    private val voucherBrands: List<VoucherBrands>,
    private val showViewMoreCard: Boolean = false,
    private val extraBrands: Int = 0
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    companion object {
        /**
         * View type ids that onCreateViewHolder tells apart; any two distinct values would do.
         */
        const val BRAND_HOLDER = 22
        const val VIEW_MORE_HOLDER = 12
    }

    override fun getItemViewType(position: Int): Int {
        return if (!showViewMoreCard) {
            BRAND_HOLDER
        } else {
            // With 3 brands and the flag set, positions 0 to 2 are brands and position 3 is the
            // view-more card.
            if (position == voucherBrands.size) {
                VIEW_MORE_HOLDER
            } else {
                BRAND_HOLDER

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_MORE_HOLDER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_voucher_brand_view_more, parent, false)
            ViewMoreViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_brand, parent, false)
            BrandViewHolder(view)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BrandViewHolder -> {
                // A missing brand or logo passes an empty path, and both the placeholder and the
                // failure callback show the white-border drawable.
                holder.itemView.findViewById<ImageView>(R.id.imageViewBrand).load(
                    true,
                    getItem(position).brand?.logo ?: "",
                    onFailed = {
                        holder.itemView.findViewById<ImageView>(R.id.imageViewBrand).setImageResource(
                            R.drawable.bg_story_white_border
                        )
                    },
                    placeholder = R.drawable.bg_story_white_border
                )
            }
            is ViewMoreViewHolder -> {
               // For example, extraBrands = 5 shows "+5".
               holder.itemView.findViewById<TextView>(R.id.textViewMore).text = "+"+extraBrands
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra slot gets the view-more type, so getItem never receives that position.
        return voucherBrands.size + if (showViewMoreCard) 1 else 0
    }

    inner class BrandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class ViewMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    private fun getItem(position: Int) = voucherBrands[position]
}
