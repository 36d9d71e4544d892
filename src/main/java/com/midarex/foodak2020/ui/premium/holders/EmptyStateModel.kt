/*
 * Renders one TextView list item that shows an error, a string resource or a plain message, with
 * an icon above it. The item can optionally be clickable and can span a chosen number of grid
 * columns. setUpView rereads every attribute on each bind.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R

@EpoxyModelClass(layout = R.layout.item_epoxy_state_empty)
abstract class EmptyStateModel : EpoxyModelWithHolder<EmptyStateModel.EmptyStateHolder>() {

    @EpoxyAttribute
    var error: Throwable? = null

    @EpoxyAttribute
    var emptyMessage: String = ""

    @EpoxyAttribute
    var emptyIcon: Int = R.drawable.ic_no_intenet_connection

    /**
     * -1 means no resource. Any other value is looked up as a string.
     */
    @EpoxyAttribute
    var emptyMessageRes: Int = -1

    @EpoxyAttribute
    var spanSize: Int = 1

    @EpoxyAttribute
    var action: (() -> Unit)? = null

    /**
     * totalSpanCount and position are ignored, so the stored value is returned unchanged.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = spanSize

    override fun bind(holder: EmptyStateHolder) {
        super.bind(holder)
        holder.setUpView()
    }

    inner class EmptyStateHolder : EpoxyHolder() {

        private lateinit var textView: TextView

        override fun bindView(itemView: View) {
            // The layout's root view must itself be a TextView for this cast to succeed.
            textView = itemView as TextView
        }

        fun setUpView() {
            // Error message first, then the message resource, then the plain message
            textView.text = when {
                error?.message != null ->
                    error!!.message
                emptyMessageRes != -1 ->
                    textView.context.getString(emptyMessageRes)
                else -> emptyMessage
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, emptyIcon, 0, 0)
            // A null action passes null, which removes any listener left from an earlier bind.
            textView.setOnClickListener(action?.let { a -> View.OnClickListener { a() } })
        }
    }
}
