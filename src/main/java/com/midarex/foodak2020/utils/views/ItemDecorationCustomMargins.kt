/*
 * Spaces RecyclerView items by reporting offsets from four margins given as start, top, end and
 * bottom, leaving the item views themselves unchanged. For each item, getItemOffsets asks the
 * predicate whether to apply the margins. If so, it maps start and end onto left and right by the
 * default locale's direction, and it converts dp to pixels unless unitIsPx is set. The top-level
 * helpers isLeftToRight and Context.dip are shared with the padding decoration.
 */
package com.midarex.foodak2020.utils.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.core.text.TextUtilsCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * An custom item decoration that allows custom margins between its items.
 */
class ItemDecorationCustomMargins(
    private val start: Int = 0,
    private val top: Int = 0,
    private val end: Int = 0,
    private val bottom: Int = 0,
    private val unitIsPx: Boolean = false,
    private val predicateToApplyMargins: (
        (ItemDecorationCustomMargins, View, RecyclerView, RecyclerView.State) -> Boolean
    ) = { _, _, _, _ -> true }
) : RecyclerView.ItemDecoration() {

    // Example: start = 8 dp on a density 2.0 display in a right-to-left locale gives outRect.right
    // = 16 px. dip truncates, so 3 dp at density 1.5 yields 4 px, not 4.5.
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // When the predicate returns false, outRect is left as received, so this decoration adds
        // nothing for that item.
        if (predicateToApplyMargins(this, view, parent, state)) {
            // In right-to-left layouts start is the right edge, so the else branch swaps start and
            // end.
            if (isLeftToRight())
                outRect.set(
                    if (unitIsPx)
                        start
                    else
                        view.context.dip(start),
                    if (unitIsPx)
                        top
                    else
                        view.context.dip(top),
                    if (unitIsPx)
                        end
                    else
                        view.context.dip(end),
                    if (unitIsPx)
                        bottom
                    else
                        view.context.dip(bottom)
                )
            else
                outRect.set(
                    if (unitIsPx)
                        end
                    else
                        view.context.dip(end),
                    if (unitIsPx)
                        top
                    else
                        view.context.dip(top),
                    if (unitIsPx)
                        start
                    else
                        view.context.dip(start),
                    if (unitIsPx)
                        bottom
                    else
                        view.context.dip(bottom)
                )
        }
    }
}

/** True when the default locale lays out left to right. */
fun isLeftToRight(): Boolean =
    TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR

/** Converts a dp value to pixels using the display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
