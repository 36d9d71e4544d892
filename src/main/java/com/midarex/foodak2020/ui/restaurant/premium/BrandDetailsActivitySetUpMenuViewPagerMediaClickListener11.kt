/*
 * Fills the Intent that opens a brand's media gallery with the gallery items, brand name, the
 * activity's current brand and branch IDs, and two flags.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import android.content.Intent

import com.midarex.foodak2020.models.brand.GalleryItem

import java.util.ArrayList

class BrandDetailsActivitySetUpMenuViewPagerMediaClickListener11(private val galleryItems: List<GalleryItem>, private val brandName: String, private val activity: BrandDetailsActivity, private val isRetail: Boolean) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("gallery_items", ArrayList(galleryItems))
        intent.putExtra("brand_name", brandName)
        intent.putExtra("brand_id", activity.currentBrandId)
        intent.putExtra("branch_id", activity.currentBranchId)
        // is_premium is always true here, while is_retail comes from the caller.
        intent.putExtra("is_premium", true)
        intent.putExtra("is_retail", isRetail)
    }
}
