/*
 * Extension helpers that turn dp values into pixels and format numbers with the device locale's
 * grouping.
 */
package com.midarex.foodak2020.utils.extensions

import android.content.res.Resources
import android.util.TypedValue
import java.text.NumberFormat

/**
 * Px provides screen size accordingly to make it consistent over all screen size.
 */
fun Int.px(): Int {
    val metrics = Resources.getSystem().displayMetrics
    // The conversion uses the system display metrics, and toInt truncates the result, so 1.5 dp on
    // a 1.5x screen gives 2, not 2.25.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        metrics
    ).toInt()
}

fun Float.px(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun Long.formatted(): String {
    return NumberFormat.getInstance().format(this)
}

fun Double?.formatted(): String {
    // A null receiver is formatted as 0, giving "AED 0".
    return "AED ${NumberFormat.getInstance().format(this ?: 0)}"
}
