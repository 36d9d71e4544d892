/*
 * Lists saved cards as rows that show the last four digits, the expiry date and a card-network
 * logo, with a delete button on each row. ListAdapter diffs each submitted list by card id and by
 * equality. Each ViewHolder keeps the Card it last bound, so the delete click wired once in init
 * reports the row's current card to onRowDeleted. Rows are grey unless bind receives a selected
 * card with the same id.
 */
package com.midarex.foodak2020.ui.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.card.Card

class CardsHomeListAdapter(
    private val onRowDeleted: ((Card) -> Any)? = null
) : ListAdapter<Card, CardsHomeListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Card>() {
            override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean {
                return oldItem == newItem
            }

            // Every changed item returns a non-null payload, which lets the default item animator
            // rebind the existing holder in place instead of crossfading a copy. onBindViewHolder
            // ignores payloads, so the whole row is still rebound.
            override fun getChangePayload(oldItem: Card, newItem: Card): Any? {
                return Any()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_cards, parent, false
        )
        return ViewHolder(view, onRowDeleted)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(
        view: View,
        private val onRowDeleted: ((Card) -> Any)? = null
    ): RecyclerView.ViewHolder(view) {

        /**
         * Reassigned on every bind, so after a holder is recycled the delete listener reports the
         * newly shown card, not the old one.
         */
        private lateinit var card: Card

        init {
            itemView.findViewById<ImageView>(R.id.imageViewDelete).setOnClickListener {
                onRowDeleted?.invoke(card)
            }
        }

        fun bind(item: Card, selectedCard: Card? = null) {
            this.card = item
            itemView.findViewById<TextView>(R.id.textViewNumber).text = item.lastFourDigits.toString()
            // For example, expiryMonth 4 and expiryYear 27 are joined as "4/27" before being
            // inserted into the string resource.
            itemView.findViewById<TextView>(R.id.textViewExpireDate).text = itemView.context
                .getString(R.string.cards_text_expiry_date, "${item.expiryMonth}/${item.expiryYear}")

            itemView.findViewById<ImageView>(R.id.imageViewCardType).setImageResource(
                if (item.cardType == "Visa") {
                    R.drawable.visa_logo
                } else {
                    R.drawable.mastercard_logo
                }
            )
            // The row is blue only when selectedCard is given and shares this card's id.
            // onBindViewHolder passes no selected card, so rows bound through it are grey.
            itemView.background = selectedCard?.let {
                if (card.id == it.id) {
                    ContextCompat.getDrawable(itemView.context, R.drawable.background_rounded_blue)
                } else {
                    ContextCompat.getDrawable(itemView.context, R.drawable.background_rounded_grey)
                }
            } ?: kotlin.run {
                ContextCompat.getDrawable(itemView.context, R.drawable.background_rounded_grey)
            }
        }
    }

}
