// Stand-in for StoriesProgressView (jp.shts.android:storiesprogressview, not served): a row of
// segments, one per story; the current one fills over the story duration, then the next starts
// and the listener hears onNext, and after the last one onComplete. skip/reverse move a segment
// forward/back, pause/resume hold the fill, destroy stops it.
package jp.shts.android.storiesprogressview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * The segments are built in code rather than from the library's layouts: each is a white fill,
 * scaled from its left edge, over a translucent white track, with 2 dp between tracks.
 */
class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val fills = ArrayList<View>()
    private var storyDuration = 2000L
    private var current = -1
    private var listener: StoriesListener? = null
    private var animator: ValueAnimator? = null

    init {
        orientation = HORIZONTAL
    }

    fun setStoriesCount(count: Int) {
        stop()
        removeAllViews()
        fills.clear()
        val gap = (2 * resources.displayMetrics.density).toInt()
        repeat(count) { i ->
            val fill = View(context).apply {
                setBackgroundColor(Color.WHITE)
                pivotX = 0f
                scaleX = 0f
            }
            val track = FrameLayout(context).apply { setBackgroundColor(0x66FFFFFF) }
            track.addView(fill, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            addView(track, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { if (i > 0) marginStart = gap })
            fills.add(fill)
        }
    }

    /** A segment already running starts again with the new duration. */
    fun setStoryDuration(duration: Long) {
        storyDuration = duration
        if (animator != null) play(current)
    }

    fun setStoriesListener(listener: StoriesListener) {
        this.listener = listener
    }

    fun startStories() {
        if (fills.isNotEmpty()) play(0)
    }

    fun skip() {
        if (current < 0) return
        if (current + 1 < fills.size) {
            play(current + 1)
            listener?.onNext()
        } else {
            stop()
            fills[current].scaleX = 1f
            listener?.onComplete()
        }
    }

    fun reverse() {
        if (current < 0) return
        if (current > 0) {
            play(current - 1)
            listener?.onPrev()
        } else {
            play(0)
        }
    }

    fun pause() {
        animator?.pause()
    }

    fun resume() {
        animator?.resume()
    }

    fun destroy() {
        stop()
        listener = null
    }

    private fun stop() {
        val running = animator
        animator = null
        running?.cancel()
    }

    private fun play(index: Int) {
        stop()
        current = index
        fills.forEachIndexed { i, fill -> fill.scaleX = if (i < index) 1f else 0f }
        val fill = fills[index]
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = storyDuration
            interpolator = LinearInterpolator()
            addUpdateListener { fill.scaleX = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // a cancelled or replaced animation has already been dropped from `animator`
                    if (animator === animation) skip()
                }
            })
            start()
        }
    }
}
