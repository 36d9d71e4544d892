/*
 * Hosts the voucher screen: a toolbar and two swipeable tabs, active and inactive, whose titles a
 * TabLayoutMediator sets by pager position.
 */
package com.midarex.foodak2020.ui.voucher

import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import kotlinx.android.synthetic.main.activity_voucher.*

class VoucherActivity : BaseActivity(R.layout.activity_voucher) {

    override fun setupViews() {
        setToolbar(
            toolbar,
            true
        )
        textViewToolbarTitle.setText(R.string.home_menu_vouchers_title)
        viewPagerVoucherTabs.adapter = VoucherPagerAdapter(this)
        // A limit of 2 keeps both tab pages alive while off screen.
        viewPagerVoucherTabs.offscreenPageLimit = 2

        val tabTitles = listOf(
                getString(R.string.voucher_active_label),
                getString(R.string.voucher_inactive_label)
        )
        TabLayoutMediator(
                tabLayoutVoucherTabs,
                viewPagerVoucherTabs
        ) { tab, position -> tab.text = tabTitles[position] }.attach()
    }

    companion object {
        /**
         * The active tab switches to cart selection mode only when the launching intent carries
         * this extra.
         */
        const val BRAND_ID = "brand_id"
    }
}
