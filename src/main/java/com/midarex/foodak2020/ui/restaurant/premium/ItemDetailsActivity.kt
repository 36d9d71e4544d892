package com.midarex.foodak2020.ui.restaurant.premium

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.boxitem.BoxCustomizationPremiumDialog
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog
import com.midarex.foodak2020.ui.customize.customized.CustomizedItemsDialog

/**
 * A premium brand's item, opened from its brand page over that page: the premium customise
 * sheet, the box sheet of a box item, or the customised copies of an item already in the cart.
 * It closes when its last sheet does.
 */
class ItemDetailsActivity : BaseActivity(0) {

    override fun setupViews() {
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (!isChangingConfigurations && fm.fragments.none { it is DialogFragment }) finish()
            }
        }, false)
        // A recreated screen gets its sheet back from the fragment manager.
        if (supportFragmentManager.fragments.isNotEmpty()) return

        val item = intent.getParcelableExtra<MenuItem>(MENU_ITEM) ?: return finish()
        val brand = intent.getParcelableExtra<Brand>(RESTAURANT)
        val brandId = brand?.id ?: 0
        val branchId = intent.getLongExtra(BRANCH_ID, 0)
        when {
            intent.getBooleanExtra(ITEM_IN_CART, false) ->
                CustomizedItemsDialog.newInstance(brandId, branchId, item, brand?.cashback, true)
                    .show(supportFragmentManager, "CustomizedItemDialog")
            item.boxItem ->
                BoxCustomizationPremiumDialog.newInstance(brandId, branchId, item, brand?.cashback)
                    .show(supportFragmentManager, "box_customization_premium")
            else ->
                ItemDetailsAndCustomizeDialog.newInstance(brandId, branchId, item, brand?.cashback, isPremium = true)
                    .show(supportFragmentManager, "ItemDetailsAndCustomizeDialog")
        }
    }

    companion object {
        const val MENU_ITEM = "menu_item"
        const val RESTAURANT = "restaurant"
        const val ITEM_IN_CART = "item_in_cart"
        const val BRANCH_ID = "branch_id"
    }
}
