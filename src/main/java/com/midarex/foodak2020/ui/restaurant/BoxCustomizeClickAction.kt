/*
 * Opens a customization dialog for a box menu item, choosing which one by whether the item is
 * already in the cart; brand, branch and cashback are read from the activity when clicked, not
 * when the action is built.
 */
package com.midarex.foodak2020.ui.restaurant

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.boxitem.BoxCustomizationPremiumDialog
import com.midarex.foodak2020.ui.customize.customized.CustomizedItemsDialog

internal class BoxCustomizeClickAction(private val itemInCart: Boolean, private val activity: RestaurantDetailsActivity, private val item: MenuItem): () -> Unit{
    override fun invoke() {
        if(itemInCart) {
            // An item already in the cart goes to the customized-items dialog with a trailing true
            // flag, which the plain customize path leaves out.
            CustomizedItemsDialog.newInstance(
                activity.currentBrandId,
                activity.currentBranchId,
                item,
                activity.currentCashback,
                true
            ).show(activity.supportFragmentManager, "CustomizedItemDialog")
        } else {
            BoxCustomizationPremiumDialog.newInstance(activity.currentBrandId, activity.currentBranchId, item, activity.currentCashback).show(activity.supportFragmentManager, "box_customization_premium")
        }
    }
}
