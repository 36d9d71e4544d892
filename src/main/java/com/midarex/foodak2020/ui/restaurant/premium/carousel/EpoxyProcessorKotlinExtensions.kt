/*
 * Gives ModelCollector two DSL builders, one per model type, each creating a model, configuring it
 * and collecting it.
 */
package com.midarex.foodak2020.ui.restaurant.premium.carousel

import com.airbnb.epoxy.ModelCollector

public fun ModelCollector.header(
    modelInitializer: HeaderModelBuilder.() -> Unit
) {
    HeaderModel_().apply {
      modelInitializer()
      // The model is added only after the initializer runs, so it is collected with its id and
      // attributes already set.
      this@header.add(this)
    }
  }

public fun ModelCollector.menuCategoryCarousel(
    modelInitializer: MenuCategoryCarouselModelBuilder.() -> Unit
) {
    MenuCategoryCarouselModel_().apply {
      modelInitializer()
      this@menuCategoryCarousel.add(this)
    }
  }
