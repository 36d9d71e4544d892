/*
 * Shows the item_order_shimmer layout as one row, with no data bound to it.
 */
package com.midarex.foodak2020.ui.order.models

import android.view.View

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.midarex.foodak2020.R

@EpoxyModelClass
abstract class OrderLoaderModel : EpoxyModel<View>() {
    override fun getDefaultLayout(): Int = R.layout.item_order_shimmer
}
