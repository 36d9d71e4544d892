package com.midarex.foodak2020.ui.restaurant

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.utils.extensions.px

/**
 * Lets the items of a horizontal list overlap: every item but the first is pulled overlap dp
 * over the one before it. The lists using it are laid out left to right (right-to-left screens
 * reverse their layout managers).
 */
class RecyclerViewOverlapDecoration(private val overlap: Int = 15) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = -overlap.px()
    }
}
