package com.midarex.foodak2020.utils.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A custom item decoration that allows custom paddings between its items.
 *
 * Predicate is used in case there are some specific criteria to apply paddings;
 * like ignore paddings for views at position 0; etc., the predicate will be executed in
 * [RecyclerView.ItemDecoration.getItemOffsets] override and params
 * (ItemDecoration,View,RecyclerView.RecyclerView.State) will be passed to predicate
 */
class ItemDecorationCustomPaddings(
    private val start: Int = 0,
    private val top: Int = 0,
    private val end: Int = 0,
    private val bottom: Int = 0,
    private val predicateToApplyPaddings: (
        (ItemDecorationCustomPaddings, View, RecyclerView, RecyclerView.State) -> Boolean
    ) = { _, _, _, _ -> true }
) : RecyclerView.ItemDecoration() {

    // This writes padding onto the item view rather than returning offsets. Values are always
    // treated as dp.
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base call leaves outRect at zero, so only the padding changes the item's spacing.
        super.getItemOffsets(outRect, view, parent, state)
        if (predicateToApplyPaddings(this, view, parent, state)) {
            // When the predicate is false, padding is not reset, so a recycled view keeps whatever
            // padding it last had.
            if (isLeftToRight())
                // setPadding takes left and right, so start and end swap in right-to-left locales.
                view.setPadding(
                    view.context.dip(start),
                    view.context.dip(top),
                    view.context.dip(end),
                    view.context.dip(bottom)
                )
            else
                view.setPadding(
                    view.context.dip(end),
                    view.context.dip(top),
                    view.context.dip(start),
                    view.context.dip(bottom)
                )
        }
    }
}
