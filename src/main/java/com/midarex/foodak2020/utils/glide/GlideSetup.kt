package com.midarex.foodak2020.utils.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * App-wide GlideModule.
 */
@GlideModule
class GlideSetup : AppGlideModule() {
    // do nothing
}
