package com.midarex.foodak2020.utils

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Turns a fling into one of four directions and hands it to [onSwipe].
 */
abstract class OnSwipeListener : GestureDetector.SimpleOnGestureListener() {

    enum class Direction { up, down, left, right }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null || e2 == null) return false
        // The screen's y axis points down, so a finger moving up gives a positive angle.
        val angle = Math.toDegrees(atan2((e1.y - e2.y).toDouble(), (e2.x - e1.x).toDouble()))
        val direction = when {
            angle > 45 && angle <= 135 -> Direction.up
            angle < -45 && angle >= -135 -> Direction.down
            angle > -45 && angle <= 45 -> Direction.right
            else -> Direction.left
        }
        return onSwipe(direction)
    }

    open fun onSwipe(direction: Direction?): Boolean = false
}
