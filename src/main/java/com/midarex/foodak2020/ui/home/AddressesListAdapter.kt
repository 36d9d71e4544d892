/*
 * Shows addresses as buttons and reports the tapped address through the optional callback. The
 * selected address gets the accent outline and a thicker stroke, and every other address gets
 * grey. The adapter matches the selection to rows by id, not by object. Changing either the
 * selection or the list redraws all rows.
 */
package com.midarex.foodak2020.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.utils.extensions.px
import kotlinx.android.synthetic.main.item_address_home.view.*

class AddressesListAdapter(
    private val onRowClicked: ((address: Address) -> Any)? = null,
    private val addresses: ArrayList<Address> = arrayListOf()
) : RecyclerView.Adapter<AddressesListAdapter.ViewHolder>() {

    private var selectedAddress: Address? = null

    fun setSelectedAddress(selectedAddress: Address?) {
        // Ids are compared, so passing another object with the same id leaves the selection and
        // the display unchanged.
        if (selectedAddress?.id != this.selectedAddress?.id) {
            this.selectedAddress = selectedAddress
            notifyDataSetChanged()
        }
    }

    fun setList(addresses: List<Address>) {
        // The list given to the constructor is reused, and its contents are replaced in place.
        this.addresses.clear()
        this.addresses.addAll(addresses)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_address_home,
            parent,
            false
        )
        return ViewHolder(
            view,
            onRowClicked
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(addresses[position], selectedAddress)
    }

    class ViewHolder(
        view: View,
        private val onRowClicked: ((address: Address) -> Any)? = null
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Set by bind, which runs before its row can be shown and clicked.
         */
        private lateinit var address: Address

        init {
            itemView.setOnClickListener {
                onRowClicked?.invoke(address)
            }
        }

        fun bind(item: Address, selectedAddress: Address?) {
            this.address = item
            itemView.buttonAddress.text = item.nickname
            itemView.buttonAddress.strokeColor =
                ContextCompat.getColorStateList(
                    itemView.context,
                    if (selectedAddress != null && address.id == selectedAddress.id)
                        R.color.colorAccent
                    else R.color.grey
                )

            // The stroke is 1.5f for the selected row and 0.5f for others, converted by px()
            // before use.
            itemView.buttonAddress.strokeWidth = (if (selectedAddress != null && address.id == selectedAddress.id)
                1.5f else 0.5f).px()
        }
    }
}
