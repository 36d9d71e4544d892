/*
 * Shows order items as checkable rows and tells the caller about each check or uncheck. The
 * adapter keeps the checked ids itself. It wraps the two caller callbacks so they fire only when
 * an id actually enters or leaves that set, and it hands the wrapped callbacks to each view
 * holder. Binding sets the row's item first and then restores its checkbox from the set.
 */
package com.midarex.foodak2020.ui.foodershub.addstory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.OrderItem
import com.midarex.foodak2020.utils.glide.load

class AddStoryListAdapter(
    private val onItemAdd: ((selectedItem: OrderItem) -> Any)? = null,
    private val onItemRemove: ((selectedItem: OrderItem) -> Any)?
):ListAdapter<OrderItem,AddStoryListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OrderItem>() {


            // Rows are matched by id, so an item whose other fields change is updated in place
            // rather than removed and re-added.
            override fun areItemsTheSame(oldItem: OrderItem, newItem: OrderItem): Boolean {

                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: OrderItem, newItem: OrderItem): Boolean {

                return oldItem == newItem
            }

            // A non-null payload makes the default item animator reuse the same holder for a
            // content change instead of crossfading a copy; the object carries no data.
            override fun getChangePayload(oldItem: OrderItem, newItem: OrderItem): Any {
                return Object()
            }
        }
    }

    // Ids of the items currently checked, so a recycled row shows its own item's state.
    private val selectedIds = mutableSetOf<Any?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fooders_hub_select_items, parent, false),
            { item -> if (selectedIds.add(item.id)) onItemAdd?.invoke(item); Unit },
            { item -> if (selectedIds.remove(item.id)) onItemRemove?.invoke(item); Unit })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
        // This must come after bind: setting isChecked fires the holder's listener, which reads
        // orderItem, so the new item must already be in place.
        holder.itemView.findViewById<CheckBox>(R.id.checkBoxItem).isChecked = selectedIds.contains(getItem(position).id)
    }

    class ViewHolder(view: View, onItemAdd: ((selectedItem: OrderItem) -> Any)?, onItemRemove: ((selectedItem: OrderItem) -> Any)?) :
        RecyclerView.ViewHolder(view) {

        private lateinit var orderItem: OrderItem

        init {
            itemView.findViewById<CheckBox>(R.id.checkBoxItem).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked){
                    onItemAdd?.invoke(orderItem)
                }else{
                    onItemRemove?.invoke(orderItem)
                }
            }
        }

        fun bind(item: OrderItem) {
            orderItem = item
            itemView.findViewById<TextView>(R.id.textViewItemName).text = item.item?.name
            itemView.findViewById<TextView>(R.id.textViewDescription).text = item.item?.description
            itemView.findViewById<ImageView>(R.id.imageViewItem).load(
                true,
                item.item?.image ?: "",
                10,
                {itemView.findViewById<ImageView>(R.id.imageViewItem).setImageDrawable(it)},
                {itemView.findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.ic_placeholder_menu)},
                R.drawable.ic_placeholder_menu
            )
            itemView.findViewById<TextView>(R.id.textViewTag).isVisible = item.customized
        }
    }
}
