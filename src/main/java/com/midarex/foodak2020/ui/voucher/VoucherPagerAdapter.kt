/*
 * Supplies the two pages of the voucher screen to a ViewPager2: position 0 gets a new
 * active-vouchers fragment, and any other position gets a new inactive-vouchers fragment. The page
 * count is the size of the two-entry fragments list.
 */
package com.midarex.foodak2020.ui.voucher

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.midarex.foodak2020.base.BaseFragment

class VoucherPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    private val voucherActiveFragment by lazy { VoucherActiveFragment() }
    private val voucherInActiveFragment by lazy { VoucherInActiveFragment() }

    private val fragments: List<BaseFragment> = listOf(
        voucherActiveFragment,
        voucherInActiveFragment
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment =
        if (position == 0) VoucherActiveFragment() else VoucherInActiveFragment()
}
