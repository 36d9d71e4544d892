package com.midarex.foodak2020.ui.foodershub.stories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.stories.StoryItems
import com.midarex.foodak2020.utils.glide.load

/**
 * onItemSelected gets the bound item and its new checked state on every checkbox change; the
 * default ignores both.
 */
class OrderedItemsAdapter(
    val onItemSelected: (StoryItems?, Boolean) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<OrderedItemsAdapter.OrderItemViewHolder>() {

    // Replaced as a whole by setData, never edited in place, so the adapter always reads the list
    // it was last given.
    var items: List<StoryItems> = ArrayList()

    // Positions the user unchecked, so a rebound row shows its own item's state.
    private val uncheckedPositions = mutableSetOf<Int>()

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // gives the row the right layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ordered, parent, false)
        return OrderItemViewHolder(view)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Partial bind vs full bind:
     *
     * The payloads parameter is a merge list from [.notifyItemChanged] or
     * [.notifyItemRangeChanged]. If the payloads list is not empty,
     * the ViewHolder is currently bound to old data and Adapter may run an efficient partial
     * update using the payload info. If the payload is empty,  Adapter must run a full bind.
     * Adapter should not assume that the payload passed in notify methods will be received by
     * onBindViewHolder().  For example when the view is not attached to the screen, the
     * payload in notifyItemChange() will be simply dropped.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) {
        // Positions come straight from items, so items must not change without a notify call or
        // this index can fall out of range.
        holder.bind(items[position], position !in uncheckedPositions) { item, isChecked ->
            if (isChecked) uncheckedPositions.remove(position) else uncheckedPositions.add(position)
            onItemSelected(item, isChecked)
        }
    }

    fun setData(items: List<StoryItems>) {
        this.items = items
        uncheckedPositions.clear()
        // Full refresh: every visible row rebinds, which resets each checkbox to checked.
        notifyDataSetChanged()
    }

    class OrderItemViewHolder(
        private val orderItemView: View
    ) : RecyclerView.ViewHolder(orderItemView) {

        fun bind(item: StoryItems?, checked: Boolean, onItemSelected: (StoryItems?, Boolean) -> Unit) {
            orderItemView.findViewById<AppCompatTextView>(R.id.item_name).text = item?.item?.name
            orderItemView.findViewById<AppCompatTextView>(R.id.item_cuisine).text =
                item?.item?.cuisine

            // Null or empty cuisine hides the view entirely so no blank line is left.
            orderItemView.findViewById<AppCompatTextView>(R.id.item_cuisine).visibility =
                if (item?.item?.cuisine.isNullOrEmpty()) View.GONE else View.VISIBLE

            // The row shows its item's own state. The listener from an earlier bind is cleared
            // first, so a recycled row does not report its earlier item.
            orderItemView.findViewById<AppCompatCheckBox>(R.id.item_checkbox)
                .setOnCheckedChangeListener(null)
            orderItemView.findViewById<AppCompatCheckBox>(R.id.item_checkbox)
                .isChecked = checked
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // the item is customizable.
            orderItemView.findViewById<AppCompatTextView>(R.id.item_custimized).visibility =
                if (item?.item?.customizable == true) View.VISIBLE else View.INVISIBLE
            orderItemView.findViewById<AppCompatTextView>(R.id.item_description).text =
                item?.item?.description
            // A missing image is passed as an empty string.
            orderItemView.findViewById<AppCompatImageView>(R.id.item_image)
                .load(true, item?.item?.image ?: "", 8)

            // Tapping anywhere on the row flips the checkbox, which then reports through the
            // checked-change listener.
            orderItemView.setOnClickListener {
                orderItemView.findViewById<AppCompatCheckBox>(R.id.item_checkbox)
                    .apply { isChecked = !isChecked }
            }

            // Set again on every bind so callbacks always carry the item currently shown in this
            // row.
            orderItemView.findViewById<AppCompatCheckBox>(R.id.item_checkbox)
                .setOnCheckedChangeListener { _, isChecked ->
                    onItemSelected(item, isChecked)
                }
        }
    }
}
