/*
 * Visibility shortcuts where hiding means GONE, so the view gives up its layout space, plus the
 * display width in pixels.
 */
package com.midarex.foodak2020.utils.extensions

import android.app.Activity
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeVisible() = show()

fun View.makeGone() = hide()

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun Activity.getScreenWidth(): Int = resources.displayMetrics.widthPixels
