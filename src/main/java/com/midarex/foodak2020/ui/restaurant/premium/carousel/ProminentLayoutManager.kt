package com.midarex.foodak2020.ui.restaurant.premium.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.utils.extensions.px
import kotlin.math.abs
import kotlin.math.roundToInt

class ProminentLayoutManager(
    context: Context,
    /**
     * Distance from the center, as a factor of half the width, at which
     * items reach their minimum scale.
     */
    private val minScaleDistanceFactor: Float = 1.5f,
    /**
     * The relative amount that the items will scale down. 0 is no further
     * scale down for items at the edges. 1.0 is the equivalent of
     * scaling the item to 0.
     */
    private val scaleDownBy: Float = 0.5f
) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    private val prominentThreshold = 150.px()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        scaleChildren()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        return if (orientation == HORIZONTAL) {
            // Scaling uses child positions after this scroll's offset is applied.
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            scaleChildren()
            scrolled
        } else 0
    }

    private fun scaleChildren() {
        val midpoint = width / 2f
        val d1 = minScaleDistanceFactor * midpoint
        var i = 0
        val count = childCount
        while (i < count) {
            val child = getChildAt(i)!!
            val childMidpoint =
                (child.left + child.right) / 2f
            val d = abs(childMidpoint - midpoint)
            // Activation depends only on prominentThreshold, not on the scale distance.
            child.isActivated = d < prominentThreshold
            // With width 1000, midpoint is 500 and d1 is 750. A child 375 away scales to 1 - 0.5 *
            // 0.5 = 0.75, and one 750 or more away stays at 0.5.
            val scale = 1f - scaleDownBy * (d / d1).coerceAtMost(1f)
            child.scaleX = scale
            child.scaleY = scale
            val pivotY = child.pivotY
            // The pivot is the edge facing the center, so shrinking keeps that inner edge fixed.
            child.pivotX = if (childMidpoint > midpoint) 0F else child.width.toFloat()
            child.pivotY = pivotY
            i++
        }
    }

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // With scaleDownBy 0.5 and width 1000, this gives 2000 extra layout pixels.
        return (width / (1 - scaleDownBy)).roundToInt()
    }
}
