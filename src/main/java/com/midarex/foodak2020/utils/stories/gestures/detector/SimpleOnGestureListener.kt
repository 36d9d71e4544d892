/*
 * Passes GestureDetector taps to optional lambdas: a confirmed single tap, one not followed by a
 * second tap, goes to onSingleTap, and a double tap goes to onDoubleTap. A missing lambda returns
 * false, which marks the event as not handled.
 */
package com.midarex.foodak2020.utils.stories.gestures.detector

import android.view.GestureDetector
import android.view.MotionEvent

class SimpleOnGestureListener(
    private val onSingleTap: ((MotionEvent) -> Boolean)? = null,
    private val onDoubleTap: ((MotionEvent) -> Boolean)? = null
) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        return onSingleTap?.invoke(event) ?: false
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return onDoubleTap?.invoke(event) ?: false
    }
}
