/*
 * Fills an Intent with gallery extras: the gallery items, the brand name, and the activity's
 * current brand and branch ids.
 */
package com.midarex.foodak2020.ui.restaurant

import android.content.Intent

import com.midarex.foodak2020.models.brand.GalleryItem

import java.io.Serializable

internal class LaunchGalleryIntentAction(private val galleryItems: List<GalleryItem>, private val brandName: String, private val activity: RestaurantDetailsActivity): (Intent) -> Unit{
    override fun invoke(intent: Intent) {
        // The items are copied into an ArrayList so they can be stored as a Serializable extra.
        intent.putExtra("gallery_items", ArrayList(galleryItems) as Serializable)
        intent.putExtra("brand_name", brandName)
        intent.putExtra("brand_id", activity.currentBrandId)
        intent.putExtra("branch_id", activity.currentBranchId)
    }
}
