/*
 * Toggles one TextView between hidden and an empty-state display of text with an icon drawn above
 * it. Message and icon live in mutable fields set by a constructor or by setEmptyStateIcons.
 * showEmptyList reads them only when called, so changes show on the next call. A throwable with a
 * non-empty message replaces both with its message and a fixed drawable.
 */
package com.midarex.foodak2020.utils.uihandler

import android.view.View
import android.widget.TextView
import com.midarex.foodak2020.R

class EmptyStateHandler(
    private var emptyMessage: String,
    private var emptyIcon: Int,
    private val textViewEmptyState: TextView
) {
    /**
     * @param emptyMessageRes R.String.string
     */
    constructor(emptyMessageRes: Int, emptyIcon: Int, textViewEmptyState: TextView) : this(
        textViewEmptyState.context.getString(emptyMessageRes), emptyIcon, textViewEmptyState
    )

    /**
     * @param shouldShow true for empty objects.
     */
    fun showEmptyList(shouldShow: Boolean, throwable: Throwable? = null) {
        if (shouldShow) {
            // A null throwable, or one whose message is null or empty, falls back to the stored
            // message and icon.
            if (!throwable?.message.isNullOrEmpty()) {
                textViewEmptyState.text = throwable?.message
                textViewEmptyState.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_no_intenet_connection, 0, 0
                )
            } else {
                textViewEmptyState.text = emptyMessage
                textViewEmptyState.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, emptyIcon, 0, 0
                )
            }
            textViewEmptyState.visibility = View.VISIBLE
        } else
            textViewEmptyState.visibility = View.GONE
    }

    /**
     * @param emptyMessageRes R.String.string
     */
    fun setEmptyStateIcons(emptyMessageRes: Int, emptyIcon: Int) {
        // The resource is resolved to text once here through the view's context, not on each show.
        this.emptyMessage = textViewEmptyState.context.getString(emptyMessageRes)
        this.emptyIcon = emptyIcon
    }

    fun setEmptyStateIcons(emptyMessage: String, emptyIcon: Int) {
        this.emptyMessage = emptyMessage
        this.emptyIcon = emptyIcon
    }
}
