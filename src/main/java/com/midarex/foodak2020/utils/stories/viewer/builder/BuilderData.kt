/*
 * Holds the viewer settings collected before a story dialog opens. It also turns its list of story
 * groups into one fragment per group, in list order. The fields are plain mutable state that the
 * dialog reads later, when it builds its view.
 */
package com.midarex.foodak2020.utils.stories.viewer.builder

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.midarex.foodak2020.utils.stories.config.BaseStoryGroup
import com.midarex.foodak2020.utils.stories.listeners.OnDismissListener
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.utils.stories.viewer.adapter.BaseStoriesFragment

internal class BuilderData<T : BaseStoryGroup>(val stories: ArrayList<T>) {
    var onDismissListener: OnDismissListener? = null
    var storyChangeListener: OnStoryChangeListener? = null
    var transitionView: ImageView? = null
    var groupStartPosition: Int = 0
    var storyStartPosition: Int = 0
    var isSwipeToDismissAllowed: Boolean = true
    var imageMarginPixels: Int = 0
    var overlayView: View? = null
    var backgroundColor: Int = Color.BLACK
    var containerPaddingPixels: IntArray = IntArray(4)
    var shouldStatusBarHide: Boolean = true


    /**
     * Only the group whose index equals groupStartPosition starts at storyStartPosition, and every
     * other group starts at story 0. For example, with four groups, groupStartPosition 2 and
     * storyStartPosition 3 give starts of 0, 0, 3, 0.
     */
    fun <G : BaseStoriesFragment> createStoriesFragments(tClass: Class<G>) = ArrayList<G>().apply {
        stories.forEachIndexed { groupIndex, group ->
            add(BaseStoriesFragment.newInstance(group, groupIndex,
                if (groupStartPosition == groupIndex) storyStartPosition else 0, tClass))
        }
    }
}
