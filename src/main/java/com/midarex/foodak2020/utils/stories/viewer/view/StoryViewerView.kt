/*
 * Hosts the story pager and drives the viewer's opening, closing and moves between groups. Callers
 * build it with a fragment and hand it groups through setStories. That call must come first, since
 * moveToNextStoryGroup counts a missing adapter as zero groups. onDismiss is reported from the end
 * of close's fade-out, so it must be set before close runs. A gesture detector reads touches in
 * onInterceptTouchEvent only to watch them, so the pages still receive every touch.
 */
package com.midarex.foodak2020.utils.stories.viewer.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.midarex.foodak2020.utils.stories.viewer.adapter.BaseStoriesFragment
import com.midarex.foodak2020.utils.stories.viewer.adapter.StoryPagerAdapter
import com.midarex.foodak2020.utils.stories.viewer.transformer.CubeOutPageTransformer
import kotlin.math.abs

/**
 * The viewer's content: a pager with one page per story group, each page a [BaseStoriesFragment]
 * held by [fragment]. It fades in on open and out on close, and a downward swipe closes it when
 * allowed.
 */
internal class StoryViewerView<T : BaseStoriesFragment>(private val fragment: Fragment) :
    FrameLayout(fragment.requireContext()) {

    /**
     * ViewPager2 calls the page transformer while a page scrolls, so each swap between groups is
     * animated.
     */
    private val storiesPager = ViewPager2(context).apply {
        id = View.generateViewId()
        setPageTransformer(CubeOutPageTransformer())
    }
    private var adapter: StoryPagerAdapter<T>? = null
    private var overlayView: View? = null
    private var transitionView: ImageView? = null
    private var swipeToDismissAllowed = true
    private var onDismiss: (() -> Unit)? = null
    private var currentStoryPosition = 0

    /**
     * A fling closes the viewer only when it moves down more than 200 px and more down than
     * sideways. For example, 250 px down and 100 px across closes it, while 250 px down and 300 px
     * across does not. Upward or short flings return false.
     */
    private val swipeDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || e2 == null || !swipeToDismissAllowed) return false
            val diffY = e2.y - e1.y
            if (diffY > SWIPE_DISTANCE && diffY > abs(e2.x - e1.x)) {
                close()
                return true
            }
            return false
        }
    })

    init {
        addView(storiesPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Watches the gesture without taking it from the story's own tap areas.
        swipeDetector.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    fun setSwipeToDismissAllowed(allowed: Boolean) {
        swipeToDismissAllowed = allowed
    }

    /**
     * The padding comes in the order start, top, end, bottom.
     */
    fun setContainerPadding(padding: IntArray) {
        // The array must hold at least four values; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        storiesPager.setPaddingRelative(padding[0], padding[1], padding[2], padding[3])
    }

    /**
     * The old overlay is removed first, so at most one overlay stays attached. The new one is
     * detached from any former parent, because addView throws for a view that already has one.
     * Being added last, it draws above the pager.
     */
    fun setOverlayView(view: View?) {
        overlayView?.let { removeView(it) }
        overlayView = view
        view?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            addView(it)
        }
    }

    /**
     * Each call builds a new adapter, which replaces the pages of any earlier list. It then jumps
     * to startGroupPosition without a smooth scroll.
     */
    fun setStories(stories: ArrayList<T>, startGroupPosition: Int) {
        adapter = StoryPagerAdapter(stories, fragment)
        storiesPager.adapter = adapter
        storiesPager.setCurrentItem(startGroupPosition, false)
    }

    fun updateStories(stories: ArrayList<T>) {
        adapter?.updateStories(stories)
    }

    /**
     * Each call registers another callback and none is removed, so two calls report every page
     * change twice.
     */
    fun setOnStoryGroupChange(onStoryGroupChanged: (Int) -> Unit) {
        storiesPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onStoryGroupChanged(position)
            }
        })
    }

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    fun setCurrentStoryPosition(position: Int) {
        currentStoryPosition = position
    }

    fun getCurrentStoryGroupPosition(): Int = storiesPager.currentItem

    fun setCurrentStoryGroupPosition(position: Int) {
        storiesPager.currentItem = position
    }

    /**
     * The last group's end closes the viewer; any other moves on to the next group.
     */
    fun moveToNextStoryGroup(groupPosition: Int) {
        // With 3 groups, position 1 moves to group 2 and position 2 closes the viewer. With no
        // adapter, itemCount counts as 0, so any position closes.
        if (groupPosition + 1 < (adapter?.itemCount ?: 0)) storiesPager.currentItem = groupPosition + 1
        else close()
    }

    fun returnToPreviousStoryGroup(groupPosition: Int) {
        // At the first group nothing happens: there is no earlier group and no close.
        if (groupPosition > 0) storiesPager.currentItem = groupPosition - 1
    }

    fun updateTransitionImage(imageView: ImageView?) {
        transitionView = imageView
    }

    /**
     * Shows the viewer, fading in when [animate]; the view it opens from is hidden meanwhile.
     */
    fun open(transitionImageView: ImageView?, animate: Boolean) {
        transitionView = transitionImageView
        // Without animation the image is only stored, and alpha is left as it is.
        if (!animate) return
        transitionView?.visibility = View.INVISIBLE
        alpha = 0f
        // The source image stays hidden for the 200 ms fade-in and shows again when it ends.
        animate().alpha(1f).setDuration(ANIMATION_DURATION).withEndAction {
            transitionView?.visibility = View.VISIBLE
        }.start()
    }

    fun close() {
        // onDismiss runs only after the 200 ms fade-out ends; with none set, the view just turns
        // transparent.
        animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction {
            onDismiss?.invoke()
        }.start()
    }

    private companion object {
        const val ANIMATION_DURATION = 200L
        const val SWIPE_DISTANCE = 200
    }
}
