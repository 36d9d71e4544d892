/*
 * Lists cards as selectable buttons for checkout, showing each card's last four digits and brand
 * logo. The id held in selectedCardId decides which row gets the blue background and check icon.
 * setList replaces the whole backing list, and setSelectedCard changes the highlighted row, and
 * both redraw every row. Tapping a row only passes its card to onRowClicked. The highlight moves
 * only when the caller then calls setSelectedCard.
 */
package com.midarex.foodak2020.ui.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.card.Card

class CardsCheckoutListAdapter(
    private val onRowClicked: ((Card) -> Unit)? = null,
    private val cards: ArrayList<Card> = arrayListOf()
) : RecyclerView.Adapter<CardsCheckoutListAdapter.ViewHolder>() {

    private var selectedCardId: Long? = null

    fun setSelectedCard(selectedCard: Long?) {
        // Setting the same id again is ignored, so repeated selection causes no redraw.
        if (selectedCard != selectedCardId) {
            selectedCardId = selectedCard
            notifyDataSetChanged()
        }
    }

    fun setList(cards: List<Card>) {
        // The passed list is copied into the adapter's own list, so later changes to the caller's
        // list are not shown until setList is called again.
        this.cards.clear()
        this.cards.addAll(cards)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The selection given here is replaced on every bind, so rows always reflect the current
        // selectedCardId.
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_card_checkout, parent, false),
            onRowClicked,
            selectedCardId
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(cards[position], selectedCardId)
    }

    class ViewHolder(
        view: View,
        private val onRowClicked: ((Card) -> Any)? = null,
        private var selectedCardId: Long? = null
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Bind sets this, and the click listener reads it when tapped, so a recycled holder
         * reports whichever card it last showed.
         */
        private lateinit var card: Card

        init {
            itemView.setOnClickListener { onRowClicked?.invoke(card) }
        }

        fun bind(item: Card, selectedCardId: Long?) {
            this.selectedCardId = selectedCardId
            bind(item)
        }

        fun bind(item: Card) {
            card = item
            itemView.findViewById<TextView>(R.id.buttonCard).text =
                item.lastFourDigits

            // With a null selection no row is highlighted.
            val isSelected = selectedCardId == card.id

            itemView.findViewById<TextView>(R.id.buttonCard).background =
                ContextCompat.getDrawable(
                    itemView.findViewById<TextView>(R.id.buttonCard).context,
                    if (isSelected) R.drawable.background_rounded_blue
                    else R.drawable.background_rounded_grey
                )
            // Only a cardType of exactly "Visa" gets the Visa logo; any other value, including
            // other spellings, gets the Mastercard logo. The end drawable is the check icon only
            // on the selected row.
            itemView.findViewById<TextView>(R.id.buttonCard)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (item.cardType == "Visa") R.drawable.visa_logo else R.drawable.mastercard_logo,
                    0,
                    if (isSelected) R.drawable.ic_check else 0,
                    0
                )


        }
    }
}
