/*
 * Builds a CashbackModelPremium_, runs the given initializer on it, then adds it to this
 * collector.
 */
package com.midarex.foodak2020.ui.premium

import com.airbnb.epoxy.ModelCollector

fun ModelCollector.cashbackModelPremium(modelInitializer: CashbackModelPremiumBuilder.() -> Unit) {
  add(CashbackModelPremium_().apply(modelInitializer))
}
