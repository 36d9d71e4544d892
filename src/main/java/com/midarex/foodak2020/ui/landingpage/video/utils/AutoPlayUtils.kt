package com.midarex.foodak2020.ui.landingpage.video.utils

import android.graphics.Rect
import android.view.View

/**
 * Autoplay state of the video spotlight cards: the position of the last card the user touched,
 * and how much of the spotlight row is on screen (the lists release playback below one half).
 */
object AutoPlayUtils {

    var positionInList = -1

    /**
     * The visible share of the view's height, 0 to 1; 0 for no view, a view not laid out yet or
     * one scrolled off screen.
     */
    fun getViewVisibleHeightPercent(view: View?): Float {
        if (view == null || view.height == 0) return 0f
        val rect = Rect()
        if (!view.getLocalVisibleRect(rect)) return 0f
        return rect.height().toFloat() / view.height
    }
}
