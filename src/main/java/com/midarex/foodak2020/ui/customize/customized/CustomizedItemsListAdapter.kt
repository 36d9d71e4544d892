/*
 * Shows a list of customized order items, each with a name, a unit price, a line total, a quantity
 * and a description of its options, removed ingredients and extras. setList replaces the adapter's
 * own list and notifies the view. Each ViewHolder wires its add and minus buttons once, and bind
 * later points them at the current item. A button click hands the item and its holder to the
 * owner's callback, and the holder's updateQuantity can then rewrite the shown quantity and total.
 */
package com.midarex.foodak2020.ui.customize.customized

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.OrderItemOption
import com.midarex.foodak2020.utils.extensions.toCurrency

/**
 * The items list belongs to the adapter and setList changes it in place, while isPremium picks one
 * layout for every row.
 */
class CustomizedItemsListAdapter(
    private val onAddToCartClick: (orderItem: OrderItem, holder: ViewHolder, updatingWithoutQuantityChange: Boolean) -> Unit,
    private val items: ArrayList<OrderItem> = arrayListOf(),
    private val isPremium: Boolean = false
) :
    RecyclerView.Adapter<CustomizedItemsListAdapter.ViewHolder>() {

    /**
     * The given items are copied into the adapter's own list, so the caller's list is never kept.
     */
    fun setList(items: List<OrderItem>) {

        val oldSize = this.items.size
        this.items.clear()
        this.items.addAll(items)

        // A list of the same size rebinds its rows instead of redrawing the whole list.
        if (items.size != oldSize)
            notifyDataSetChanged();
        else
            notifyItemRangeChanged(0, items.size);
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // There is only one view type, so every row of an adapter inflates the same layout.
        val layout =
            if (isPremium) R.layout.item_customized_menu_premium else R.layout.item_customized_menu

        val rowView: View = LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)

        return ViewHolder(rowView, onAddToCartClick = onAddToCartClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    class ViewHolder(
        view: View,
        private val onAddToCartClick: ((orderItem: OrderItem, holder: ViewHolder, updatingWithoutQuantityChange: Boolean) -> Unit)? = null
    ) : RecyclerView.ViewHolder(view) {

        /**
         * bind sets this before the button listeners read it.
         */
        private lateinit var orderItem: OrderItem

        init {
            // Upper bound for the quantity of a single item, taken from remote config.
            val numberOfItemLimit =
                Firebase.remoteConfig.getLong("maximum_order_number_per_item")

            //Here we are assuming that all TextView, ImageButtons are present in all different rows, irrespective of their layout type.
            itemView.findViewById<MaterialButton>(R.id.buttonAdd).setOnClickListener {

                // The limit is checked against the quantity shown on screen, and empty or
                // non-numeric text counts as 0.
                val count = itemView.findViewById<TextView>(R.id.textViewAmount).text.toString()
                    .toIntOrNull() ?: 0

                // For example, with a limit of 5 a shown count of 5 ignores the click, while 4
                // calls back with false.
                if (count < numberOfItemLimit) {
                    onAddToCartClick?.invoke(orderItem, this, false)
                }
            }

            itemView.findViewById<MaterialButton>(R.id.buttonMinus).setOnClickListener {
                // Minus always calls back with true, and this holder sets no lower bound on the
                // quantity.
                onAddToCartClick?.invoke(orderItem, this, true)
            }
        }

        fun bind(item: OrderItem) {
            orderItem = item
            itemView.findViewById<TextView>(R.id.textViewName).text = item.menuItem?.name
            itemView.findViewById<TextView>(R.id.textViewPrice).text =
                item.price.toCurrency(itemView.context.getString(R.string.common_text_currency))
            // This writes the item's own quantity back and fills in the line total.
            updateQuantity(orderItem.quantity)

            var description = ""

            val onlySelectedOptions = orderItem.itemOptions
            val optionsNamesList = onlySelectedOptions.getOptionsNamesList(orderItem.menuItem)

            if (optionsNamesList.isNotEmpty()) {
                description += itemView.context.getString(
                    R.string.customization_label_options,
                    optionsNamesList.joinToString()
                )
            }
            // A newline is added after the options line only when there are options.
            if (description.isNotEmpty())
                description += "\n"

            if (item.removedIngredientsNames.isNotEmpty()) {
                description += itemView.context.getString(
                    R.string.customization_label_ingredients,
                    item.removedIngredientsNames.joinToString()
                )
            }
            // With no options and no removed ingredients the text is still empty, so a newline is
            // added here; in every case the text ends with one before the extras.
            if (description.endsWith("\n").not())
                description += "\n"

            if (item.itemExtras.isNotEmpty()) {
                description += itemView.context.getString(
                    R.string.customization_label_extras,
                    item.itemExtras.joinToString { it.optionNames.joinToString() }
                )
            }
            itemView.findViewById<TextView>(R.id.textViewDescription).text = description
        }

        /**
         * Each selected option is matched to a group of menuItem by itemUpgradeId and then to an
         * entry by itemUpgradeOptionId; if any step finds nothing the option is dropped, and a
         * null menuItem gives an empty list.
         */
        private fun List<OrderItemOption>.getOptionsNamesList(menuItem: MenuItem?): List<String> {

            return mapNotNull {
                val name = (menuItem
                    ?.options
                    ?.find { item ->
                        item.id == it.itemUpgradeId
                    })
                    ?.items
                    ?.find { item ->
                        item.id == it.itemUpgradeOptionId
                    }?.name

                name
            }
        }

        /**
         * This changes the OrderItem held in the adapter's list, and the total is price times
         * quantity, for example 2.5 × 3 = 7.5.
         */
        fun updateQuantity(quantity: Int) {
            orderItem.quantity = quantity
            itemView.findViewById<TextView>(R.id.textViewFinalPrice).text =
                (orderItem.price * orderItem.quantity).toCurrency(itemView.context.getString(R.string.common_text_currency))
            itemView.findViewById<TextView>(R.id.textViewAmount).text = orderItem.quantity.toString()
        }
    }
}
