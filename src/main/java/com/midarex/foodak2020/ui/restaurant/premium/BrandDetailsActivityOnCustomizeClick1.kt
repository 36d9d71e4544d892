/*
 * Chooses the dialog shown when a regular menu item's customize action fires, reading brand,
 * branch and cashback from the activity when invoked. Items already in the cart open the
 * customized-items list. Others open the item detail dialog with isPremium set.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog
import com.midarex.foodak2020.ui.customize.customized.CustomizedItemsDialog

class BrandDetailsActivityOnCustomizeClick1(private val itemInCart: Boolean, private val activity: BrandDetailsActivity, private val item: MenuItem) : () -> Unit {
    override fun invoke() {
        if (itemInCart) {
            // The trailing true is the same last argument the box handler passes for this dialog.
            CustomizedItemsDialog.newInstance(
                        activity.currentBrandId,
                        activity.currentBranchId,
                        item,
                    activity.currentCashback, true
                    ).show(
                        activity.supportFragmentManager,
                        "CustomizedItemDialog"
                    )
        } else {
            // The cart item is left at its default value
            ItemDetailsAndCustomizeDialog.newInstance(activity.currentBrandId, activity.currentBranchId, item, activity.currentCashback, isPremium = true).show(
                activity.supportFragmentManager, "ItemDetailsAndCustomizeDialog")
        }
    }
}
