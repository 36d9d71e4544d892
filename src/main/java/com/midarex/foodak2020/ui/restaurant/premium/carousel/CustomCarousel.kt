package com.midarex.foodak2020.ui.restaurant.premium.carousel

import android.content.Context
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView

/**
 * The carousel of one menu category on a premium brand page: items scale down away from the
 * centre (ProminentLayoutManager), and the carousel opens at the item at position.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class CustomCarousel(context: Context) : Carousel(context) {

    private var startPosition = 0

    @ModelProp
    fun setPosition(position: Int) {
        startPosition = position
    }

    @AfterPropsSet
    fun scrollToStartPosition() {
        scrollToPosition(startPosition)
    }

    override fun createLayoutManager(): LayoutManager = ProminentLayoutManager(context)
}
