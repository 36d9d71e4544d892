/*
 * Click action for ordinary menu items. An item already in the cart opens the customized-items
 * dialog; any other item opens the item-details-and-customize dialog. Both dialogs receive the
 * activity's brand id, branch id and cashback as they stand at invoke time, and each is shown
 * under its own fragment tag.
 */
package com.midarex.foodak2020.ui.restaurant

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog
import com.midarex.foodak2020.ui.customize.customized.CustomizedItemsDialog

internal class CustomizeClickAction(private val itemInCart: Boolean, private val activity: RestaurantDetailsActivity, private val item: MenuItem): () -> Unit {
    override fun invoke() {
        if (itemInCart) {
            CustomizedItemsDialog.newInstance(
                activity.currentBrandId,
                activity.currentBranchId,
                item,
                activity.currentCashback
            ).show(activity.supportFragmentManager, "CustomizedItemDialog")
        } else {
            ItemDetailsAndCustomizeDialog.newInstance(
                activity.currentBrandId,
                activity.currentBranchId,
                item,
                activity.currentCashback
            ).show(activity.supportFragmentManager, "ItemDetailsAndCustomizeDialog")
        }
    }
}
