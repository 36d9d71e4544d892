package com.midarex.foodak2020.utils.stories.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * A row of segments, one per story. The current segment fills over its story's duration; when it
 * is full the next one starts and the listener hears [StoriesListener.onNext], and after the last
 * one [StoriesListener.onComplete].
 */
class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val segments = ArrayList<Segment>()
    private var current = -1
    private var storyDuration = DEFAULT_DURATION
    private var storiesListener: StoriesListener? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * Builds one segment per story; the segments before [currentStory] show as already watched,
     * and [resume] starts [currentStory] if nothing has started it yet.
     */
    fun setStoriesCount(storiesCount: Int, currentStory: Int = 0) {
        segments.forEach { it.stop() }
        segments.clear()
        removeAllViews()
        current = if (currentStory in 0 until storiesCount) currentStory else -1
        val gap = (2 * resources.displayMetrics.density).toInt()
        repeat(storiesCount) { index ->
            val segment = Segment(context).apply {
                setDuration(storyDuration)
                onFinished = { next() }
                if (index < currentStory) setMax()
            }
            segments.add(segment)
            addView(segment, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                if (index > 0) marginStart = gap
            })
        }
    }

    /**
     * Same as [setStoriesCount], logging which page of the pager the bar belongs to.
     */
    fun setStoriesCountDebug(storiesCount: Int, position: Int) {
        Log.d(TAG, "page $position: $storiesCount stories")
        setStoriesCount(storiesCount)
    }

    fun setAllStoryDuration(duration: Long) {
        if (duration > 0) storyDuration = duration
        segments.forEach { it.setDuration(duration) }
    }

    fun setStoriesListener(storiesListener: StoriesListener) {
        this.storiesListener = storiesListener
    }

    fun startStories() = startStories(0)

    /**
     * Starts playing at [from]: the segments before it show full, the ones after it empty.
     */
    fun startStories(from: Int) {
        if (from !in segments.indices) return
        segments.forEachIndexed { index, segment ->
            segment.stop()
            if (index < from) segment.setMax() else segment.setMin()
        }
        play(from)
    }

    fun skip() {
        if (current !in segments.indices) return
        segments[current].stop()
        segments[current].setMax()
        next()
    }

    fun reverse() {
        if (current !in segments.indices) return
        segments[current].stop()
        segments[current].setMin()
        if (current > 0) {
            play(current - 1)
            storiesListener?.onPrev()
        } else {
            play(0)
        }
    }

    fun pause() {
        segments.getOrNull(current)?.pauseProgress()
    }

    fun resume() {
        segments.getOrNull(current)?.resumeProgress()
    }

    fun getProgressWithIndex(index: Int): Segment? = segments.getOrNull(index)

    private fun play(index: Int) {
        current = index
        segments[index].startProgress()
    }

    private fun next() {
        if (current + 1 < segments.size) {
            play(current + 1)
            storiesListener?.onNext()
        } else {
            storiesListener?.onComplete()
        }
    }

    /**
     * One story's bar: a white fill over a translucent track.
     */
    class Segment(context: Context) : FrameLayout(context) {

        private val fill = View(context).apply {
            setBackgroundColor(Color.WHITE)
            pivotX = 0f
            scaleX = 0f
        }
        private var duration = DEFAULT_DURATION
        private var animator: ValueAnimator? = null
        internal var onFinished: (() -> Unit)? = null

        init {
            setBackgroundColor(0x66FFFFFF)
            addView(fill, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        /**
         * A segment already playing starts again with the new duration, and stays paused if it
         * was paused.
         */
        fun setDuration(duration: Long) {
            if (duration <= 0) return
            this.duration = duration
            val running = animator ?: return
            val paused = running.isPaused
            startProgress()
            if (paused) pauseProgress()
        }

        internal fun startProgress() {
            stop()
            fill.scaleX = 0f
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = this@Segment.duration
                interpolator = LinearInterpolator()
                addUpdateListener { fill.scaleX = it.animatedValue as Float }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // a stopped or replaced animation has already been dropped
                        if (animator === animation) {
                            animator = null
                            onFinished?.invoke()
                        }
                    }
                })
                start()
            }
        }

        internal fun pauseProgress() {
            animator?.pause()
        }

        /** A segment not started yet starts now; a full one stays full. */
        internal fun resumeProgress() {
            val running = animator
            if (running != null) running.resume() else if (fill.scaleX < 1f) startProgress()
        }

        internal fun stop() {
            val running = animator
            animator = null
            running?.cancel()
        }

        internal fun setMax() {
            fill.scaleX = 1f
        }

        internal fun setMin() {
            fill.scaleX = 0f
        }
    }

    private companion object {
        const val TAG = "StoriesProgressView"
        const val DEFAULT_DURATION = 2000L
    }
}
