package com.midarex.foodak2020.ui.foodershub.stories.story

/**
 * Implemented by the activity holding the story pages, so a page can move its pager.
 */
interface PageViewOperator {
    fun backPageView()
    fun nextPageView()
}
