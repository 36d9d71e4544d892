/*
 * Reads the display height, in pixels, from any Context's resources.
 */
package com.midarex.foodak2020.utils

import android.content.Context

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels
