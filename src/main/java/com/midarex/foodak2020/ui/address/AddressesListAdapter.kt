/*
 * Shows addresses in a RecyclerView and highlights the row whose id matches the selected address.
 * The adapter passes its click and edit callbacks into each ViewHolder. Each holder keeps its
 * bound address, so listeners set once per holder report the row currently shown. Row text has
 * three lines: a place name, street details and the instruction, each cut to 55 characters.
 */
package com.midarex.foodak2020.ui.address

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
import com.midarex.foodak2020.models.address.Address

class AddressesListAdapter(
    private val onRowClicked: (((Address) -> Any?))? = null,
    private val onRowEdited: (((Address) -> Any?))? = null
) : ListAdapter<Address, AddressesListAdapter.ViewHolder>(DIFF_CALLBACK) {

    private var enable: Boolean = false
    private var selectedAddress: Address? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false),
            onRowClicked, onRowEdited)
    }

    companion object {
        /**
         * Rows are matched by id and rebound only when equals reports a change, so an edited
         * address keeps its row position.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Address>() {

            override fun areItemsTheSame(oldItem: Address, newItem: Address): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Address, newItem: Address): Boolean {
                return oldItem == newItem
            }

        }
    }

    class ViewHolder(
        view: View,
        private val onRowClicked: (((Address) -> Any?))? = null,
        private val onRowEdited: (((Address) -> Any?))? = null
    ) :RecyclerView.ViewHolder(view) {

        companion object{
            private const val MAX_CHAR_PER_LINE = 55
        }

        private var enable: Boolean = false

        private lateinit var address: Address

        /**
         * Listeners are attached once and reused across rebinds. They read the address at click
         * time rather than capturing an item.
         */
        init {

            itemView.findViewById<ImageView>(R.id.imageViewEdit).setOnClickListener {
                onRowEdited?.invoke(address)
            }

            itemView.setOnClickListener {
                onRowClicked?.invoke(address)
            }

        }

        fun bind(item: Address, enable: Boolean, selectedAddress: Address? = null) {

            this.address = item
            this.enable = enable

            itemView.findViewById<TextView>(R.id.textViewName).text = item.nickname

            itemView.findViewById<TextView>(R.id.textViewContent).text = setContentText(item)

            // Uses blue when the selected address has this row's id, and grey otherwise, including
            // when nothing is selected.
            itemView.background = ContextCompat.getDrawable(
                itemView.context,
                if(selectedAddress != null && address.id == selectedAddress.id)
                    R.drawable.background_rounded_blue
                else
                    R.drawable.background_rounded_grey
            )

        }

        /**
         * Joins the three lines with newlines. An empty field still yields its line, so the text
         * always contains two line breaks.
         */
        private fun setContentText(item: Address): CharSequence {

            var content = ""

            // Takes the first non-empty value of officeName, apartment and house. For example, an
            // empty officeName, apartment "12" and house "7" give "12".
            val name = when {
                item.officeName.isNullOrEmpty().not() -> {
                    item.officeName
                }
                item.apartment.isNullOrEmpty().not() -> {
                    item.apartment
                }
                item.house.isNullOrEmpty().not() -> {
                    item.house
                }
                else -> ""
            }
            content += limitToOneLine(name) + "\n"

            // Appends building and then floor to the street with ", ", skipping empty parts. With
            // a null street and building "B", the text starts with ", B", which limitToOneLine
            // turns into " B".
            val streetAndBuilding = (item.street ?: "").let { x ->
                x + if(item.building.isNullOrEmpty().not()) ", ${item.building}" else ""
            }.let { x ->
                x + if(item.floor.isNullOrEmpty().not()) ", ${item.floor}" else ""
            }

            val streetCompound = streetAndBuilding.let { x ->
                x + if(item.compound.isNullOrEmpty().not()) ", ${item.compound}" else ""
            }

            content += limitToOneLine(streetCompound) + "\n"

            content += limitToOneLine(item.instruction)

            return content

        }

        /**
         * Drops one leading comma, maps null to an empty string, and cuts longer text to its first
         * 55 characters plus "...". For example, a 60-character line becomes 58 characters.
         */
        private fun limitToOneLine(text: String?): String {

            val correctText = when {
                text?.isNotEmpty() == true && text.first() == ',' -> {text.substring(1)}
                else -> {text}
            }

            return when {
                correctText == null -> ""
                correctText.length > MAX_CHAR_PER_LINE -> correctText.substring(0, MAX_CHAR_PER_LINE) + "..."
                else -> correctText
            }

        }

    }

    /**
     * Redraws only when the selected id changes, then rebinds every row so both the old and the
     * new row swap backgrounds. Passing null clears the highlight.
     */
    fun setSelectedAddress(selectedAddress: Address?) {
        if(selectedAddress?.id != this.selectedAddress?.id) {
            this.selectedAddress = selectedAddress
            notifyDataSetChanged()
        }
    }

    fun enableSelecting(enable: Boolean) {
        this.enable = enable
    }

    /**
     * Reads the adapter's current enable value and selection at bind time, so a change from
     * enableSelecting reaches only rows bound afterwards.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position).let { address ->
            holder.bind(address, enable, selectedAddress)
        }
    }

}
