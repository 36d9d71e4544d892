/*
 * Row view for OptionsListAdapter that shows either the row's CheckBox or its RadioButton,
 * depending on the mode, and hides the other. The init block routes clicks on the visible control
 * to the adapter's listener. bind later copies an option's name and flag onto that same control.
 */
package com.midarex.foodak2020.utils.optionslistadapter

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R

class OptionsViewHolder(
    itemView: View,
    private val allowMultipleSelection: Boolean = false,
    onItemClickedListener: OptionsListAdapter.OnItemClickedListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Runs once per holder, so a holder stays in the mode it was created with.
     */
    init {
        if (allowMultipleSelection) {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
            itemView.findViewById<RadioButton>(R.id.radioButton).visibility = View.GONE
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener {
                // adapterPosition is read at click time, so it follows row moves; during a pending
                // removal it can be RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                onItemClickedListener.onItemClicked(
                    it,
                    adapterPosition
                )
            }
        } else {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE
            itemView.findViewById<RadioButton>(R.id.radioButton).visibility = View.VISIBLE
            itemView.findViewById<RadioButton>(R.id.radioButton).setOnClickListener {
                onItemClickedListener.onItemClicked(
                    it,
                    adapterPosition
                )
            }
        }
    }

    /**
     * isChecked is set on every bind because a recycled row still shows the previous option's
     * checked state.
     */
    fun bind(item: Option) {
        if (allowMultipleSelection) {
            itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = item.isSelected
            itemView.findViewById<CheckBox>(R.id.checkbox).text = item.name
        } else {
            itemView.findViewById<RadioButton>(R.id.radioButton).isChecked = item.isSelected
            itemView.findViewById<RadioButton>(R.id.radioButton).text = item.name
        }
    }
}
