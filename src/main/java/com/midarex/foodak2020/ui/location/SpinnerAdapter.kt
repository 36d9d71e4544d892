/*
 * Supplies a spinner with string labels, using one row layout for the closed selection and another
 * for the open drop-down list, while a parallel id list maps a chosen position back to its id.
 * Both views reuse recycled rows and keep a holder for the row's text view in its tag.
 */
package com.midarex.foodak2020.ui.location

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.midarex.foodak2020.R

class SpinnerAdapter(context: Context, list: Array<String>, val idList: List<String>) : ArrayAdapter<String>(
    context, R.layout.item_spinner, list) {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val v = view ?: inflater.inflate(R.layout.item_spinner_select, parent, false)

        val holder = (if (v.tag == null) ViewHolder(v) else v.tag) as ViewHolder
        holder.textView.text = getItem(position)
        v.tag = holder

        return v
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val v = view ?: inflater.inflate(R.layout.item_spinner, parent, false)

        val holder = (if (v.tag == null) ViewHolder(v) else v.tag) as ViewHolder
        holder.textView.text = getItem(position)
        v.tag = holder

        return v
    }

    /**
     * Indexes idList by spinner position, so idList must line up with list entry for entry; a
     * position past the end of idList throws.
     */
    fun getSelectedId(position: Int) = idList[position]

    private inner class ViewHolder(convertView: View) {
        var textView: TextView = convertView.findViewById(R.id.textViewMainSeen)
    }
}
