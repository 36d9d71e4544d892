/*
 * Shows one food story full-screen from the "story" parcelable in the launching intent, with a
 * one-segment progress bar that closes the screen when it finishes. setupViews fills the image
 * list, binds the header views, starts the progress view and registers this activity as its
 * listener, which then calls onNext, onPrev and onComplete. Holding the reverse or skip areas
 * pauses playback, and the select icon and report dialog pause and resume it. Pull-to-refresh also
 * closes the screen.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.utils.glide.load
import jp.shts.android.storiesprogressview.StoriesProgressView
import kotlinx.android.synthetic.main.activity_fooders_hub_story_viewer.*

class ViewStoryViewerActivity : BaseActivity(R.layout.activity_fooders_hub_story_viewer),
    StoriesProgressView.StoriesListener {
    // Gets one entry per setupViews call; a missing image adds an empty string, so the list is not
    // empty after setup.
    private val storyImages = ArrayList<String>()
    // Nothing here changes this, so every image load uses index 0.
    private var counter = 0
    var PROGRESS_COUNT: Int? = null
    var pressTime: Long = 0L
    var limit = 500L

    // Reads the intent extra again on every access instead of caching it.
    private val currentStory: Story?
        get() {
            return intent.getParcelableExtra<Story?>("story")
        }


    override fun setupViews() {
        swipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.transparent))
        swipe.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.transparent))
        swipe.setOnRefreshListener {
            finish()
        }
        // Must run before setStoryView, which reads storyImages[counter].
        storyImages.add(currentStory?.storyDetails?.image ?: "")
        PROGRESS_COUNT = storyImages.size

        setStoryView(currentStory)

        // With the single image added above, the count is 1, so one bar segment is shown.
        stories.setStoriesCount(PROGRESS_COUNT!!) // <- set stories
        stories.startStories() // <- start progress
        stories.setStoryDuration(7000L) // <- set a story duration
        stories.setStoriesListener(this)

        // bind reverse view
        val reverse: View = findViewById<View>(R.id.reverse)
        reverse.setOnClickListener {
            stories!!.reverse()
        }
        reverse.setOnTouchListener(onTouchListener)

        // bind skip view
        val skip: View = findViewById<View>(R.id.skip)
        skip.setOnClickListener {
            stories!!.skip()
        }
        skip.setOnTouchListener(onTouchListener)

        imageViewSelect.setOnClickListener {
            // Playback stays paused while the report button is shown.
            stories.pause()
            // The first tap shows the report button and leaves playback paused; a second tap hides
            // the button and resumes playback.
            if (buttonReport.visibility == View.GONE) {
                buttonReport.visibility = View.VISIBLE
            } else {
                buttonReport.visibility = View.GONE
                stories.resume()
            }
        }

        buttonReport.setOnClickListener {
            // The callback hides the report button and resumes playback; the story id passed to
            // the dialog may be null.
            ReportStoryDialog({
                buttonReport.visibility = View.GONE
                stories.resume()
            }, currentStory?.storyDetails?.storyId).show(supportFragmentManager, "ReportStory")
        }
    }

    // Shared by the reverse and skip areas, so holding either one pauses the progress bar.
    private val onTouchListener = View.OnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                pressTime = System.currentTimeMillis()
                stories!!.pause()
                return@OnTouchListener false
            }
            MotionEvent.ACTION_UP -> {
                val now = System.currentTimeMillis()
                stories!!.resume()
                // Returning true consumes the release, so the click listener does not run: an 800
                // ms hold exceeds the 500 ms limit and only pauses, while a 200 ms tap returns
                // false and lets reverse() or skip() run.
                return@OnTouchListener limit < now - pressTime
            }
        }
        false
    }

    override fun onNext() {
        // storyImages is filled in setup, so this branch reloads the image at counter.
        if (storyImages.isNullOrEmpty()) {
            onComplete()
        } else {
            imageViewStory.load(
                centerCrop = true,
                imageUrl = storyImages[counter],
            )
        }
    }

    override fun onPrev() {
        // counter stays 0, so this returns without reloading.
        if (counter - 1 < 0) return
        imageViewStory.load(
            centerCrop = true,
            imageUrl = storyImages[counter],
        )
    }

    override fun onComplete() {
        this.finish()
    }

    override fun onDestroy() {
        // Very important !
        stories.destroy()
        super.onDestroy()
    }

    private fun setStoryView(story: Story?) {
        // The avatar slot loads the story image URL with corner rounding 50.
        imageViewUserFooder.load(
            centerCrop = true,
            imageUrl = story?.storyDetails?.image ?: "",
            roundedCorners = 50,
        )

        textViewFoodersNameStory.text = story?.storyDetails?.customerName

        imageViewStory.load(
            centerCrop = true,
            imageUrl = storyImages[counter],
        )

        imageViewRestaurant.load(
            centerCrop = true,
            imageUrl = story?.storyDetails?.brandImage ?: "",
        )

        textViewRestaurant.text = story?.storyDetails?.brandName
        textViewRestaurantCuisine.text = story?.storyDetails?.cuisineName
    }
}
