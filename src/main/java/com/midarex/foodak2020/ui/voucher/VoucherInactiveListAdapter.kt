/*
 * Binds paged vouchers into cards that are all shown with the inactive overlay. The diff callback
 * matches vouchers by id and then compares them with equals. Each view holder sets up its
 * horizontal brands list once in init, including the direction under right-to-left layout. bind
 * then fills the card for each voucher: either the all-brands image or up to four brands plus a
 * remaining count, then the description, the name and a redeemed or expired label taken from the
 * voucher's customers.
 */
package com.midarex.foodak2020.ui.voucher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.ui.restaurant.RecyclerViewOverlapDecoration
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.show
import kotlinx.android.synthetic.main.item_voucher.view.*

class VoucherInactiveListAdapter :
        PagedListAdapter<Voucher, VoucherInactiveListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Voucher>() {
            override fun areItemsTheSame(
                    oldItem: Voucher,
                    newItem: Voucher
            ): Boolean {
                // Identity is the voucher id, so an edited voucher with the same id counts as an
                // update rather than a remove plus an insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                    oldItem: Voucher,
                    newItem: Voucher
            ): Boolean {
                return oldItem == newItem
            }

            override fun getChangePayload(
                    oldItem: Voucher,
                    newItem: Voucher
            ): Any {
                // A non-null payload lets RecyclerView's default animator rebind the existing
                // holder for a changed item instead of cross-fading to a new one. onBindViewHolder
                // ignores payloads and always does a full bind.
                return Any()
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
    ) {
        holder.bind(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private lateinit var voucher: Voucher

        init {
            // The decoration and layout manager are set in init because it runs once per holder,
            // while adding the decoration in bind would stack another one on every rebind.
            itemView.recyclerViewBrands.setHasFixedSize(true)
            itemView.recyclerViewBrands.addItemDecoration(RecyclerViewOverlapDecoration(35))

            val manager = LinearLayoutManager(
                    itemView.recyclerViewBrands.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
            )
            // Both flags are set only when the resources report a right-to-left layout direction.
            if (itemView.recyclerViewBrands.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                manager.reverseLayout = true
                manager.stackFromEnd = true
            }
            itemView.recyclerViewBrands.layoutManager = manager
        }

        fun bind(item: Voucher?) {
            // getItem returns null for placeholders that are not loaded yet, and such rows are not
            // bound.
            item ?: return
            itemView.viewInActive.visibility = View.VISIBLE
            voucher = item

            // Null brands are treated as an empty list.
            val voucherBrands = item.voucherBrands ?: ArrayList()

            if (voucher.allBrands) {
                itemView.imageViewForAllBrands.show()
                itemView.recyclerViewBrands.hide()
            } else {
                // INVISIBLE keeps the image's space in the layout while the brand list is shown.
                itemView.imageViewForAllBrands.visibility = View.INVISIBLE
                itemView.recyclerViewBrands.show()
                // Shows at most four brands and the count of the remaining ones
                val adapter = VoucherBrandsViewAdapter(
                                voucherBrands.take(4),
                        voucherBrands.size > 4,
                        voucherBrands.size - 4
                )

                // For example, 6 brands give the first 4, the flag true and a count of 2, while 3
                // brands give all 3, the flag false and a count of -1.
                itemView.recyclerViewBrands.adapter = adapter
            }
            itemView.textViewDescription.text = item.description
            itemView.textViewDiscount.text = item.name

            // Each customer overwrites the same label, so the last one in the list decides the
            // text. With null or no customers, the label keeps whatever text it already had.
            item.voucherCustomers?.forEach {
                val text = if (it.isRedeemed == true) {
                    itemView.context.getString(R.string.voucher_redeemed_label)
                } else {
                    itemView.context.getString(R.string.voucher_expired_label)
                }

                itemView.textViewExpireDate.text = text
            }
        }
    }
}
