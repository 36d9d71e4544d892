/*
 * Wraps BrandDetailsActivity.finish as a no-argument function; invoking it casts the bound
 * receiver back and closes that activity.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import kotlin.jvm.internal.FunctionReferenceImpl

class BrandDetailsActivityHandleBrandsState1(o: Any) :
    FunctionReferenceImpl(0, o, BrandDetailsActivity::class.java, "finish", "finish()V",
        0), () -> Any? {
    override fun invoke() {
        (this.receiver as BrandDetailsActivity).finish()
    }
}
