/*
 * Lets an Epoxy controller build order header, loader and listing models in builder blocks: each
 * helper creates the model, runs the block on it, then adds it to the collector.
 */
package com.midarex.foodak2020.ui.order.models

import com.airbnb.epoxy.ModelCollector

fun ModelCollector.orderHeader(modelInitializer: OrderHeaderModelBuilder.() -> Unit) {
    add(OrderHeaderModel_().apply { modelInitializer() })
}

fun ModelCollector.orderLoader(modelInitializer: OrderLoaderModelBuilder.() -> Unit) {
    add(OrderLoaderModel_().apply { modelInitializer() })
}

fun ModelCollector.orderListing(modelInitializer: OrderListingModelBuilder.() -> Unit) {
    add(OrderListingModel_().apply { modelInitializer() })
}
