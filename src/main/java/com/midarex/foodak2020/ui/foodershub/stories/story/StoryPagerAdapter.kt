package com.midarex.foodak2020.ui.foodershub.stories.story

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.midarex.foodak2020.models.foodershub.stories.StoriesView

/**
 * Pages of one fooder's stories for StoryFlowActivity. The first page is the given fragment, with
 * the stories in its arguments.
 */
class StoryPagerAdapter(
    private val fragment: StoryDisplayFragment,
    activity: FragmentActivity,
    private val stories: StoriesView
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 1

    override fun createFragment(position: Int): Fragment =
        if (position == 0 && !fragment.isAdded)
            fragment.apply { arguments = StoryDisplayFragment.newInstance(position, stories).arguments }
        else StoryDisplayFragment.newInstance(position, stories)
}
