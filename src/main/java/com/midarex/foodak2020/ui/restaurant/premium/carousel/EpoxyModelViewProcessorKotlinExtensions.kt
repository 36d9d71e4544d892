/*
 * Adds a DSL builder to any Epoxy ModelCollector that configures a CustomCarouselModel_ and then
 * collects it.
 */
package com.midarex.foodak2020.ui.restaurant.premium.carousel

import com.airbnb.epoxy.ModelCollector

public fun ModelCollector.customCarousel(
    modelInitializer: CustomCarouselModelBuilder.() -> Unit
) {
    CustomCarouselModel_().apply {
      modelInitializer()
      this@customCarousel.add(this)
    }
  }
