/*
 * Shows promo codes as RecyclerView rows, each with a discount line, a code name and a
 * description. Submitted lists are diffed by `id` for identity and by full equality for content.
 * Each holder keeps the last item it was bound to. Its apply button, wired once when the holder is
 * created, hands that item to the optional `onRowSelected` callback.
 */
package com.midarex.foodak2020.ui.promocode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.promocode.PromoCode
import com.midarex.foodak2020.utils.extensions.toCurrency

/**
 * The callback is optional; with null, the apply button does nothing. Its return value is ignored.
 */
class PromoCodeListAdapter(private val onRowSelected:((PromoCode)->Any)?=null) :
    ListAdapter<PromoCode, PromoCodeListAdapter.ViewHolder>(DIFF_CALLBACK) {
    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PromoCode>() {

            override fun areItemsTheSame(
                oldItem: PromoCode, newItem: PromoCode
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: PromoCode, newItem: PromoCode
            ): Boolean = oldItem == newItem

            // A non-null payload makes changed rows rebind in place instead of animating
            override fun getChangePayload(
                oldItem: PromoCode, newItem: PromoCode
            ): Any = Any()
        }
    }

    class ViewHolder(view: View,private val onRowSelected:((PromoCode)->Any)?=null): RecyclerView.ViewHolder(view) {
        /**
         * Written by `bind` and read only when the button is clicked, so a recycled holder reports
         * the row it currently shows rather than the first one it was built for.
         */
        private lateinit var promoCode: PromoCode
        init {
            itemView.findViewById<MaterialButton>(R.id.buttonApplyItem).setOnClickListener {
                onRowSelected?.invoke(promoCode)
            }
        }
        fun bind(item: PromoCode) {
            promoCode=item
                // A "flat" code shows its value as currency. Any other type shows the raw value
                // followed by a percent sign. The chosen text fills the placeholder in the
                // discount string resource.
                itemView.findViewById<AppCompatTextView>(R.id.textViewPromoCodeDiscount).text = itemView.context.getString(
                    R.string.promo_code_details_discount_item,
                    if (item.promoCodeType == "flat") item.promoCodeValue.toCurrency(itemView.context.getString(R.string.common_text_currency)) else "${item.promoCodeValue}%"
                )
                // The visible name comes from `promoCodeId`, not from the `id` used for diffing.
                itemView.findViewById<TextView>(R.id.textViewPromoCodeName).text = item.promoCodeId
                itemView.findViewById<TextView>(R.id.textViewPromoCodeOrder).text = item.promoCodeDescription
        }
    }

    /**
     * Every holder gets the same adapter-level callback, so all rows report clicks to one place.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_promo_code, parent, false),
            onRowSelected
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
