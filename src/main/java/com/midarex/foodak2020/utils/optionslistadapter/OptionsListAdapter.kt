/*
 * RecyclerView adapter that shows a list of Option rows as checkboxes or as radio buttons and
 * tracks which ones are selected. Selection lives in two places that the methods keep in step:
 * each Option's isSelected flag, which OptionsViewHolder.bind reads, and selectedItemsList. Row
 * clicks go to onItemClickedListener with the row position, and the adapter does not change
 * selection on a click by itself. Selection changes only through setList, selectItem, selectAll
 * and clearSelection. After each change, onAllItemsSelected receives whether every item is
 * selected, along with the item count.
 */
package com.midarex.foodak2020.utils.optionslistadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R

/**
 * allowMultipleSelection picks checkboxes or radio buttons for every row, and it is the only mode
 * in which selectAll and clearSelection run.
 */
class OptionsListAdapter(private val allowMultipleSelection: Boolean = false) :
    RecyclerView.Adapter<OptionsViewHolder>() {

    private var itemsList: ArrayList<Option> = arrayListOf()
    /**
     * Holds Option objects whose isSelected flag is true; after a filtered setList it can hold
     * options that are not in itemsList.
     */
    private val selectedItemsList: ArrayList<Option> = arrayListOf()
    var onAllItemsSelected: OnAllItemsSelected? = null

    /**
     * Must be assigned before the first row is created, or onCreateViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClickedListener: OnItemClickedListener

    /**
     * With filtered true, the existing selection is kept, so options hidden by a filter stay
     * selected; with false, the selection is rebuilt from the new list's flags. The check compares
     * sizes only, so a filtered list of 2 with 2 remembered selections reports true.
     */
    fun setList(list: ArrayList<Option>, filtered: Boolean) {
        itemsList = list
        if (!filtered) {
            selectedItemsList.clear()
            selectedItemsList.addAll(itemsList.filter { it.isSelected })
        }
        notifyDataSetChanged()
        onAllItemsSelected?.onAllItemsSelected(
            selectedItemsList.size == itemsList.size,
            itemsList.size
        )
    }

    /**
     * Returns the internal list itself, so later selection changes show through it.
     */
    fun getCurrentSelectedOption(): ArrayList<Option> {
        return selectedItemsList
    }

    fun clearSelection() {
        if (!allowMultipleSelection) {
            throw IllegalStateException("Clear selection is only available when allowMultipleSelection is set to true")
        }
        // Flags are cleared before the list is emptied because bind reads the flags, not the list.
        selectedItemsList.forEach { it.isSelected = false }
        selectedItemsList.clear()
        notifyDataSetChanged()
        onAllItemsSelected?.onAllItemsSelected(
            false,
            itemsList.size
        )
    }

    fun selectAll() {
        if (!allowMultipleSelection) {
            throw IllegalStateException("Select all is only available when allowMultipleSelection is set to true")
        }
        selectedItemsList.clear()
        selectedItemsList.addAll(itemsList)
        selectedItemsList.forEach { it.isSelected = true }
        notifyDataSetChanged()
        onAllItemsSelected?.onAllItemsSelected(
            true,
            itemsList.size
        )
    }

    fun selectItem(optionIndex: Int) {
        if (optionIndex < 0 || optionIndex >= itemsList.size) {
            throw IllegalArgumentException("Option Index is invalid.")
        }

        val selectedOption = itemsList[optionIndex]

        // Single selection replaces the old choice. For example, with [A] selected at index 0,
        // selecting B at index 2 clears A's flag, flips B's, leaves the list as [B] and redraws
        // row 0. Selecting A again returns early, with no callback.
        if (!allowMultipleSelection && selectedItemsList.isNotEmpty()) {
            val previousSelectedOption = selectedItemsList[0]
            if (previousSelectedOption == selectedOption) return

            // After a filtered setList, the previous option may be missing from itemsList; an
            // index of -1 clears its flag directly and refreshes no row.
            val previousSelectedOptionIndex = itemsList.indexOf(previousSelectedOption)

            selectedItemsList.clear()
            if (previousSelectedOptionIndex >= 0) {
                itemsList[previousSelectedOptionIndex].isSelected = false
            } else {
                previousSelectedOption.isSelected = false
            }
            selectedOption.isSelected = !selectedOption.isSelected
            selectedItemsList.add(selectedOption)
            if (previousSelectedOptionIndex >= 0) {
                notifyItemChanged(previousSelectedOptionIndex)
            }
        } else {
            // Multiple selection, or single mode with nothing selected yet, toggles the option's
            // flag and its membership together.
            if (selectedItemsList.contains(selectedOption)) {
                selectedOption.isSelected = !selectedOption.isSelected
                selectedItemsList.remove(selectedOption)
            } else {
                selectedOption.isSelected = !selectedOption.isSelected
                selectedItemsList.add(selectedOption)
            }
        }
        // With 3 items and 2 selected, adding the third makes the sizes equal, so the callback
        // gets true and 3.
        onAllItemsSelected?.onAllItemsSelected(
            selectedItemsList.size == itemsList.size,
            itemsList.size
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_option, parent, false)
        return OptionsViewHolder(itemView, allowMultipleSelection, onItemClickedListener)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(viewHolder: OptionsViewHolder, position: Int) {
        val currentItem = itemsList[position]
        viewHolder.bind(currentItem)
    }

    interface OnItemClickedListener{
        fun onItemClicked(view: View, position: Int)
    }

    interface OnAllItemsSelected{
        fun onAllItemsSelected(allItemSelected: Boolean, numberOfSelectedItems: Int)
    }
}
