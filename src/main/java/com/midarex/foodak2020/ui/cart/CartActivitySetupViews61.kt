/*
 * Adds the cart activity's currentBrandId to the given intent under the "brand_id" key.
 */
package com.midarex.foodak2020.ui.cart

import android.content.Intent

internal class CartActivitySetupViews61(private val cartActivity: CartActivity) : (Intent) -> Unit {
    override fun invoke(it: Intent) {
        it.putExtra("brand_id", cartActivity.currentBrandId)
    }
}
