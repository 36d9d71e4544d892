package com.midarex.foodak2020.utils.glide

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Adds a background view with this view's layout params to the parent, brings this view
 * to the front and gives the background the given drawable or color
 */
fun View.createBackgroundViewAndBlur(
    @DrawableRes drawableRes: Int = -1,
    @ColorRes colorRes: Int = -1,
    blurredOnImageView: ImageView? = null
) {
    // A copy of this view's params is given to the new background view, so both views share one size and
    // position.
    val layoutParams = this.layoutParams?.copyParams()
    val backgroundContainerLayout = FrameLayout(this.context)
    (this.parent as ViewGroup).addView(backgroundContainerLayout)
    backgroundContainerLayout.layoutParams = layoutParams
    this.bringToFront()
    // -1 means "not set"; a drawable wins over a color, and if neither is set, there is no
    // background.
    when {
        (drawableRes != -1) -> {
            backgroundContainerLayout.setBackgroundResource(drawableRes)
        }

        (colorRes != -1) -> {
            backgroundContainerLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this.context,
                    colorRes
                )
            )
        }
    }

    // The image view is only checked for null.
    if (blurredOnImageView != null) {
        backgroundContainerLayout.setBlur()
    }
}

private fun ViewGroup.LayoutParams.copyParams(): ViewGroup.LayoutParams =
    try {
        javaClass.getConstructor(javaClass).newInstance(this)
    } catch (e: Exception) {
        this
    }

/**
 * Makes the view group partly transparent
 */
fun ViewGroup.setBlur() {
    // 80% opacity; nothing is actually blurred.
    this.alpha = 0.8F
}
