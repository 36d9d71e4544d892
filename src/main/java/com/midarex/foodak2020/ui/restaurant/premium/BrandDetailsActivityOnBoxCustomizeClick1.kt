/*
 * Picks the dialog shown when a box-type menu item's customize action fires. It passes the
 * activity's current brand, branch and cashback at call time. Items already in the cart open the
 * list of their customized cart entries, and the rest open the box customization dialog.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.boxitem.BoxCustomizationPremiumDialog
import com.midarex.foodak2020.ui.customize.customized.CustomizedItemsDialog

class BrandDetailsActivityOnBoxCustomizeClick1(private val itemInCart: Boolean, private val activity: BrandDetailsActivity, private val item: MenuItem) : () -> Unit {
    override fun invoke() {
        if (itemInCart) {
            // This call and its fragment tag match the cart branch of the regular customize
            // handler, so both item kinds show the same dialog once in the cart.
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
            BoxCustomizationPremiumDialog.newInstance(
                            activity.currentBrandId,
                            activity.currentBranchId,
                            item,
                    activity.currentCashback
            ).show(
                    activity.supportFragmentManager,
                    "box_customization_premium"
            )
        }
    }
}
