/*
 * Binds paged wallet transactions into rows of item_wallet. PagedListAdapter diffs each new list
 * with DIFF_CALLBACK, and onBindViewHolder passes the item at a position to ViewHolder.bind. bind
 * styles the row as a credit or a debit, then fills in the type, the description and the amount.
 */
package com.midarex.foodak2020.ui.wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.wallet.WalletTransaction
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load

import kotlinx.android.synthetic.main.item_wallet.view.*

class WalletListAdapter : PagedListAdapter<WalletTransaction, WalletListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows match by id and count as unchanged only when the whole WalletTransaction is equal.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<WalletTransaction>() {
            override fun areItemsTheSame(oldItem: WalletTransaction, newItem: WalletTransaction) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: WalletTransaction, newItem: WalletTransaction) =
                oldItem == newItem

            // A non-null payload makes RecyclerView rebind the same holder in place instead of
            // cross-fading to a new one. The payload itself is never read, because the
            // two-argument onBindViewHolder does a full bind.
            override fun getChangePayload(oldItem: WalletTransaction, newItem: WalletTransaction): Any? {
                return Any()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_wallet, parent, false)

        return ViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var wallet: WalletTransaction? = null

        fun bind(item: WalletTransaction?) {
            // With placeholders enabled, getItem returns null for positions that have not loaded
            // yet, and such a row is left as it is.
            item?.let {
                this.wallet = it

                // For example, creditedAmount 5.0 gives the primary card colour, ic_foodak, an up
                // arrow and the price 5.0. A null creditedAmount with debitedAmount 3.0 gives the
                // brand logo, a down arrow and the price 3.0.
                if (it.creditedAmount != null) {
                    itemView.cardViewImage.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimary
                        )
                    )
                    // Cancels any logo load still pending on a recycled holder, so it cannot
                    // overwrite the icon set next.
                    Glide.with(itemView).clear(itemView.imageViewRestaurant)
                    itemView.imageViewRestaurant.setImageResource(R.drawable.ic_foodak)
                    itemView.imageViewArrow.setImageResource(R.drawable.ic_green_arrow_up)

                } else {
                    itemView.cardViewImage.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.transparent
                        )
                    )

                    // Uses an empty string when there is no brand, and shows ic_placeholder_brand
                    // while loading and after a failure.
                    itemView.imageViewRestaurant.load(
                        true,
                        it.brand?.logo ?: "",
                        20,
                        onFailed = {
                            itemView.imageViewRestaurant.setImageResource(R.drawable.ic_placeholder_brand)
                        },
                        placeholder = R.drawable.ic_placeholder_brand
                    )
                    itemView.imageViewArrow.setImageResource(R.drawable.ic_red_arrow_down)
                }

                itemView.textViewWalletType.text = it.transactionType
                itemView.textViewDescription.text = it.notification
                // Credited amount first, then debited amount, else zero
                itemView.textViewPrice.text = (it.creditedAmount ?: it.debitedAmount
                ?: 0.0).toCurrency(itemView.context.getString(R.string.common_text_currency))
            }
        }
    }
}
