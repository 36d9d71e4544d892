/*
 * Provides an abstract story-page fragment that reads its story group, group position and starting
 * story index from fragment arguments, tracks the current story index, and reports story changes
 * and group completion to its parent fragment. Subclasses supply the story display through
 * playStory, pauseStory, resumeStory and setUpStory. The lifecycle calls setUpStory once the view
 * exists, playStory on resume and pauseStory on pause. Progress-bar callbacks move
 * currentPosition, refresh the placeholder image and notify the parent before replaying and
 * setting up the story again.
 */
package com.midarex.foodak2020.utils.stories.viewer.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.midarex.foodak2020.utils.stories.config.BaseStory
import com.midarex.foodak2020.utils.stories.config.BaseStoryGroup
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.utils.stories.progress.StoriesProgressView

/**
 * Each individual story's fragment that extends [Fragment]
 *
 * This is for viewing [BaseStory] of a specific [BaseStoryGroup]
 * */
abstract class BaseStoriesFragment(layout: Int = 0) : Fragment(layout),
    StoriesProgressView.StoriesListener {

    companion object {
        private const val STORY_GROUP = "STORY_GROUP"
        private const val START_STORY_POSITION = "START_STORY_POSITION"
        private const val STORY_GROUP_POSITION = "STORY_GROUP_POSITION"

        /**
         * Creates the fragment by reflection, so T needs an accessible no-argument constructor,
         * and storyStartPosition must be a valid index into group.storyItems or the lookup throws.
         * The placeholder override is not stored in the bundle, so a recreated fragment falls back
         * to the current story's image.
         */
        fun <T: BaseStoriesFragment> newInstance(group: BaseStoryGroup, storyGroupPosition: Int, storyStartPosition: Int, c: Class<T>): T {
            val fragment = c.newInstance()

            fragment.storyPlaceHolderImage = group.storyItems[storyStartPosition].storyImage

            val bundle = Bundle()
            bundle.putInt(START_STORY_POSITION, storyStartPosition)
            bundle.putInt(STORY_GROUP_POSITION, storyGroupPosition)
            bundle.putParcelable(STORY_GROUP, group)
            fragment.arguments = bundle

            return fragment
        }
    }

    // Current story position
    internal var currentPosition = 0

    // Current story's group
    internal val storyGroup : BaseStoryGroup by lazy {
        // Reads the parcelable once on first access and throws if arguments are absent, so it is
        // only usable on fragments built through newInstance.
        arguments?.getParcelable(STORY_GROUP)!!
    }

    private fun getStoryGroupPosition(): Int {
        return arguments?.getInt(STORY_GROUP_POSITION)!!
    }

    /**
     * Set by newInstance and by updateStoryPlaceHolder, so after the first move it follows the
     * current story.
     */
    private var storyPlaceHolderImageOverride: String? = null
    // Placeholder image of the story, falls back to the current story's image
    var storyPlaceHolderImage : String?
    get() = storyPlaceHolderImageOverride ?: storyGroup.storyItems[currentPosition].storyImage
    set(value) {
        storyPlaceHolderImageOverride = value
    }

    private fun updateStoryPlaceHolder() {
        // For example, moving from story 0 to 1 sets the override to storyItems[1].storyImage and
        // notifies the listener with (groupPosition, 1).
        storyPlaceHolderImageOverride = storyGroup.storyItems[currentPosition].storyImage

        // Notify the listener that the new current story is playing
        storyChangeListener?.onStoryPositionChange(getStoryGroupPosition(), currentPosition)
    }

    /**
     * Listener for story changing, taken from the parent fragment
     * */
    private var storyChangeListener: OnStoryChangeListener? = null

    abstract fun playStory()
    abstract fun pauseStory()
    abstract fun resumeStory()
    abstract fun setUpStory()


    /**------------------------------------] Lifecycle [-------------------------------------------**/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until onCreate runs, currentPosition stays 0 regardless of the requested start.
        currentPosition = arguments?.getInt(START_STORY_POSITION)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpStory()
    }

    override fun onResume() {
        super.onResume()
        playStory()
    }

    override fun onPause() {
        pauseStory()
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null parent gives a null listener, and a parent that does not implement
        // OnStoryChangeListener makes this cast throw.
        storyChangeListener = parentFragment as OnStoryChangeListener?
    }

    override fun onDetach() {
        storyChangeListener = null
        super.onDetach()
    }


    /**------------------------------] [StoriesProgressView.StoriesListener Callbacks] [---------------------------------**/

    override fun onNext() {
        // The index changes first, so the placeholder, the listener and playStory all see the new
        // story.
        currentPosition += 1
        updateStoryPlaceHolder()
        playStory()
        setUpStory()
    }

    override fun onPrev() {
        // There is no bounds check here; the progress view decides when a previous story exists.
        currentPosition -= 1
        updateStoryPlaceHolder()
        playStory()
        setUpStory()
    }

    override fun onComplete() {
        // Only reports completion; moving to another group is left to the parent.
        storyChangeListener?.onStoryGroupFinished(getStoryGroupPosition())
    }

    /**
     * Lets other code in the module tell the parent to go back one group, using this fragment's
     * group position.
     */
    internal fun onReturnToPreviousStoryGroup(){
        storyChangeListener?.onReturnToPreviousStoryGroup(getStoryGroupPosition())
    }

}
