package com.midarex.foodak2020.ui.restaurant

import com.airbnb.lottie.LottieAnimationView

/**
 * The favourite heart of a restaurant page. The heart's drawable shows the state through the
 * view's selected state; favouriting plays the view's animation when one is set.
 */
class FavouriteLoaderView(private val lottieView: LottieAnimationView) {

    var favourited: Boolean = false
        private set

    fun setInitial(isFavourite: Boolean) {
        favourited = isFavourite
        lottieView.isSelected = isFavourite
    }

    fun favourite(isFavourite: Boolean) {
        favourited = isFavourite
        lottieView.isSelected = isFavourite
        if (isFavourite && lottieView.composition != null) lottieView.playAnimation()
    }
}
