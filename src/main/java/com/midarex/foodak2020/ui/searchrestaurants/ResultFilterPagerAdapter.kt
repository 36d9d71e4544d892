/*
 * Feeds the filter pager two pages: cuisines at position 0 and tags after it. The page count is
 * the size of a two-entry list, and createFragment builds a fresh fragment on each call.
 */
package com.midarex.foodak2020.ui.searchrestaurants

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.searchrestaurants.cuisine.CuisinesListFragment
import com.midarex.foodak2020.ui.searchrestaurants.tags.TagsListFragment

class ResultFilterPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    private val cuisineFragment by lazy { CuisinesListFragment() }
    private val tagsFragment by lazy { TagsListFragment() }

    /**
     * The size of this two-entry list is what getItemCount reports, so the pager shows two pages.
     */
    private val fragments: List<BaseFragment> = listOf(cuisineFragment, tagsFragment)

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 gets a tags page. For example, position 1 yields
        // TagsListFragment.
        return if (position == 0) CuisinesListFragment() else TagsListFragment()
    }
}
