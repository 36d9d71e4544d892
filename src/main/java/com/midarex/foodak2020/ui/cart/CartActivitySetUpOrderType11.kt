/*
 * Resets the cart screen's imageViewBranch to the placeholder brand drawable, looking up the view
 * by id on every call.
 */
package com.midarex.foodak2020.ui.cart

import android.widget.ImageView
import com.midarex.foodak2020.R

internal class CartActivitySetUpOrderType11(private val cartActivity: CartActivity) : () -> Unit {
    override fun invoke() {
        cartActivity.findViewById<ImageView>(R.id.imageViewBranch).setImageResource(R.drawable.ic_placeholder_brand)
    }
}
