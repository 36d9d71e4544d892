/*
 * Gives an Epoxy carousel a LinearSnapHelper, so scrolling settles with the item nearest the
 * center aligned there.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import android.content.Context

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.SnapHelper

import com.airbnb.epoxy.Carousel

class BrandDetailsActivitySetUpAdapter11 : Carousel.SnapHelperFactory() {
    override fun buildSnapHelper(context: Context): SnapHelper {
        return LinearSnapHelper()
    }
}
