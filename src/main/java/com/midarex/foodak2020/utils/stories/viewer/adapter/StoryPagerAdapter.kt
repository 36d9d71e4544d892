/*
 * Serves story fragments to a ViewPager2, one page per list entry, and lets the caller replace the
 * whole set.
 */
package com.midarex.foodak2020.utils.stories.viewer.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class StoryPagerAdapter<T: BaseStoriesFragment>(private val fragments : ArrayList<T>,
                                                         fa: Fragment) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int = fragments.size
    override fun createFragment(position: Int): Fragment = fragments[position]

    fun updateStories(stories: List<T>) {
        fragments.clear()
        fragments.addAll(stories)
        // Refills the same list passed to the constructor in place, then tells the pager that
        // every item changed.
        notifyDataSetChanged()
    }

}
