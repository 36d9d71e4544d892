/*
 * Shows one story to its owner with a progress bar, tap zones to go back or skip, and a delete
 * flow. setupViews puts the current story's image into storyImages, sets the progress count from
 * that list, fills the header views and starts the progress bar; the bar's listener callbacks
 * reload the image or finish the activity. Presses on the tap zones pause the progress bar and
 * releases resume it. The select icon shows the delete button, the dialog asks the ViewModel to
 * delete, and the delete state either finishes the activity or goes to handleError.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.glide.load
import jp.shts.android.storiesprogressview.StoriesProgressView
import kotlinx.android.synthetic.main.activity_fooders_hub_story_owner.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ViewStoryOwnerActivity :
    BaseActivity(R.layout.activity_fooders_hub_story_owner),
    StoriesProgressView.StoriesListener {
    /**
     * Set in setupViews from storyImages.size before it is read with !!.
     */
    var PROGRESS_COUNT: Int? = null
    /**
     * Index into storyImages read by setStoryView, onNext and onPrev.
     */
    private var counter = 0
    var pressTime = 0L
    private val storyImages = arrayListOf<String>()
    private val storyVideos = arrayListOf<String>()
    /**
     * Press length in milliseconds above which a release is consumed.
     */
    var limit = 500L


    private val storiesViewModel: StoriesViewModel by viewModel()

    /**
     * Reads the "story" parcelable extra anew on each call; null when it is absent.
     */
    private fun getCurrentStory() = intent.getParcelableExtra<Story?>("story")

    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                    pressTime = System.currentTimeMillis()
                    stories.pause()
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val now = System.currentTimeMillis()
                    stories.resume()
                    // Consumes the touch only for a long press
                    return limit < now - pressTime
                }
            }
            return false
        }
    }

    override
    fun setupViews() {

        // A null image is stored as "", so the list always has one entry and the progress count is
        // 1.
        storyImages.add(getCurrentStory()?.storyDetails?.image ?: "")




        PROGRESS_COUNT = storyImages.size



        // Must follow the add above, since setStoryView reads storyImages[counter].
        setStoryView(currentStory = getCurrentStory())

        stories.setStoriesCount(PROGRESS_COUNT!!)

        stories.startStories()

        stories.setStoryDuration(7000L)
        stories.setStoriesListener(this)

        val reverse = findViewById<View>(R.id.reverse)
        reverse.setOnClickListener {
            stories.reverse()
        }
        // Both tap zones share the press listener, so holding either one pauses the progress bar.
        reverse.setOnTouchListener(onTouchListener)

        val skip = findViewById<View>(R.id.skip)
        skip.setOnClickListener {
            stories.skip()
        }
        skip.setOnTouchListener(onTouchListener)

        imageViewSelect.setOnClickListener {
            // Showing the button pauses the progress bar; hiding it resumes it.
            if(buttonDelete.visibility == View.GONE){
                stories.pause()
                buttonDelete.visibility = View.VISIBLE
            }else{
                buttonDelete.visibility = View.GONE
                stories.resume()
            }
        }

        buttonDelete.setOnClickListener {

            showDeleteStoryDialog()


        }

        // Observed with the activity as owner, so updates stop when it is destroyed.
        storiesViewModel.deleteStoryStateLiveData.observe(this, Observer { state ->

            when(state.state){
                is AsyncState.Loaded<*> -> {
                    finish()
                }
                is AsyncState.Failed -> {
                    handleError(throwable = state.state.failed,
                        action = state.state.action)
                }
            }

        })
    }


    override fun onNext() {
        // An empty list ends the story; otherwise the image at counter is loaded again.
        if(storyImages.size==0){
            onComplete()
        }else{
            imageViewStory.load(true,(storyImages[counter]))

        }

    }

    override fun onPrev() {
        // Does nothing while counter is 0.
        if (counter - 1 < 0) return
        imageViewStory.load(true,(storyImages[counter]))
    }

    override fun onComplete() {
        finish()
    }

    override fun onDestroy() {
        // Releases the progress bar before the activity is torn down.
        stories.destroy()
        super.onDestroy()
    }



    private fun setStoryView(currentStory: Story?) {
        imageViewUser.load(true,(currentStory?.storyDetails?.image ?: ""),50)

        textViewFoodersName.text  = currentStory?.storyDetails?.customerName

        imageViewStory.load(true,(storyImages[counter]))

        imageViewRestaurant.load(true,(currentStory?.storyDetails?.brandImage ?: ""))

        textViewRestaurant.text = currentStory?.storyDetails?.brandName

        textViewRestaurantCuisine.text = currentStory?.storyDetails?.cuisineName

    }


    private fun showDeleteStoryDialog(){
        MessageDialog(
            this,
            title = getString(R.string.fooders_hub_delete_story_title),
            message = getString(R.string.fooders_hub_delete_story_message),
            enableCancel = true,
            action = {

                storiesViewModel.deleteStory(storyId = getCurrentStory()?.storyDetails?.storyId ?: 0L)

            }

        )
    }
}
