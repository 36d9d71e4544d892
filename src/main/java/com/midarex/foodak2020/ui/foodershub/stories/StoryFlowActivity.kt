/*
 * Shows the stories passed in the launching intent in a ViewPager2 that ignores swipes, so pages
 * change only through backPageView and nextPageView. Both go through fakeDrag, which animates a
 * one-page-width drag. prevDragPosition tracks that drag and also blocks a second drag from
 * starting while one is running. The view model's delete state is observed too: on success the
 * activity closes and opens FooderProfileActivity, and on failure the error goes to handleError.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.animation.Animator
import android.animation.ValueAnimator
import android.net.Uri
import android.util.Log
import android.util.SparseIntArray
import android.view.GestureDetector
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.Util
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.story.PageViewOperator
import com.midarex.foodak2020.ui.foodershub.stories.story.StoryDisplayFragment
import com.midarex.foodak2020.ui.foodershub.stories.story.StoryPagerAdapter
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.extensions.launchActivity
import kotlinx.android.synthetic.main.activity_fooders_hub_story_flow.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoryFlowActivity :
    BaseActivity(R.layout.activity_fooders_hub_story_flow),
    PageViewOperator{
    /**
     * Built in setUpPager, so setupViews must run before anything reads it.
     */
    private lateinit var pagerAdapter: StoryPagerAdapter
    /**
     * Index of the selected page, kept current by the page change callback; starting at 0 opens
     * the pager on the first story.
     */
    private var currentPage = 0
    private val storiesViewModel by viewModel<StoriesViewModel>()

    var xAxis:Float = 0f
    /**
     * Last animated pixel value of the fake drag in progress; 0 means no drag is running, and
     * fakeDrag returns early while it is nonzero.
     */
    var prevDragPosition: Int = 0

    /**
     * Returns null when the intent carries no STORIES extra.
     */
    private fun getCurrentStories() :StoriesView?{
        return intent.getParcelableExtra(STORIES)
    }

    /**
     * The delete observer is registered before the pager is built, so delete results reach
     * handleDeleteState from the start.
     */
    override fun setupViews() {
        storiesViewModel.deleteStoryStateLiveData.observe(this, Observer {
            handleDeleteState(it)
        })

        setUpPager()
    }

    private fun setUpPager(){
        val stories = getCurrentStories()?.stories
        Log.d("111", "sending these stories " + getCurrentStories())
        // The !! throws if the intent has no STORIES extra.
        pagerAdapter = StoryPagerAdapter(
            StoryDisplayFragment(), this,
            getCurrentStories()!!
        )
        // With user input disabled, swipes cannot turn pages; ViewPager2 fake drags still work,
        // which is how fakeDrag moves it.
        stories_pager.isUserInputEnabled = false
        stories_pager.adapter = pagerAdapter
        stories_pager.currentItem = currentPage
        stories_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position

            }
        })
    }

    private fun preLoadStories(storyList: List<Story>){
        val imageList: ArrayList<String> = ArrayList()
        val videoList: ArrayList<String> = ArrayList()
        storyList.forEach {
            Log.d("1111", " story" + it)
            // A story whose video URL is null or empty counts as an image story, otherwise as a
            // video story; the !! throws if the chosen URL is null.
            if (it.storyDetails?.video.isNullOrEmpty()){
                Log.d("1111", " here this image  " + it.storyDetails?.image)
                imageList.add(it.storyDetails?.image!!)
                Log.d("1111", " here image added")
            }else{
                Log.d("1111", " here this video  " + it.storyDetails?.video)
                videoList.add(it.storyDetails?.video!!)
                Log.d("1111", " here video added")
            }
        }
    }

    private fun preLoadVideos(videoList: List<String>){
        val deferredList = videoList.map {
            GlobalScope.async {
                val dataSpec = DataSpec(Uri.parse("data"), 0L, 512000L, null)
                val dataSource: DataSource = DefaultDataSourceFactory(
                    applicationContext,
                    Util.getUserAgent(applicationContext, getString(R.string.app_name))
                ).createDataSource()
                // Logs cached bytes as a percentage of the request, e.g. 256000 of 512000 bytes
                // gives 50.0.
                val listener = CacheWriter.ProgressListener { requestLength, bytesCached, _ ->
                    Log.d("preLoadVideos", "downloadPercentage: " + bytesCached * 100.0 / requestLength)
                }
            }
        }
    }

    private fun preLoadImages(imageList: List<String>) {
        imageList.forEach {
            // Glide preload fetches each URL into its cache without a target view.
            Glide.with(this)
                .load(it)
                .preload()
        }
    }

    /**
     * Does nothing on the first page; any exception from the drag is swallowed.
     */
    override fun backPageView() {
        if (stories_pager.currentItem > 0) {
            try {
                fakeDrag(false)
            }catch (e:Exception){

            }
        }


    }

    override fun nextPageView() {
        val nextPage = stories_pager.currentItem + 1
        // A missing adapter counts as zero items. With 3 items on page 2, nextPage is 3, which is
        // not below 3, so the activity finishes instead of dragging.
        if (nextPage < stories_pager.adapter?.itemCount ?: 0) {
            try {
             fakeDrag(true)
            }catch (e:Exception){

            }

        } else finish()
    }

    // Switches pages by animating a fake drag across the pager width
    private fun fakeDrag(isLeft: Boolean) {

        if (prevDragPosition != 0) {
            return
        }

        // beginFakeDrag returns false if a drag is already under way, and then nothing happens.
        if (stories_pager.beginFakeDrag()) {
            // Animating 0 to the pager width and feeding per-frame deltas drags exactly one page.
            // For a width of 1080, frames at 300 and 1080 give offsets 300 and 780. These are
            // negated when isLeft is true, because negative offsets move to the next page in a
            // left-to-right layout.
            ValueAnimator.ofInt(0, stories_pager.width).apply {
                duration = 400
                interpolator = FastOutSlowInInterpolator()
                addListener(object : Animator.AnimatorListener{
                    override fun onAnimationEnd(animation: Animator?) {
                        // Update listeners are removed so no late frame drags after the end.
                        removeAllUpdateListeners()
                        if (stories_pager.isFakeDragging) {
                            stories_pager.endFakeDrag()
                        }
                        // Resetting to 0 lets the next fakeDrag call proceed.
                        prevDragPosition = 0
                    }

                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    // Cancel cleans up exactly like a normal end, so a cancelled drag does not
                    // block later page turns.
                    override fun onAnimationCancel(animation: Animator?) {
                        removeAllUpdateListeners()
                        if (stories_pager.isFakeDragging) {
                            stories_pager.endFakeDrag()
                        }
                        prevDragPosition = 0
                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })

                addUpdateListener { valueAnimator ->
                    if (!stories_pager.isFakeDragging) {
                        return@addUpdateListener
                    }
                    val dragPosition: Int = valueAnimator.animatedValue as Int
                    // The delta since the previous frame is used, not the absolute value, because
                    // fakeDragBy adds to the current drag position.
                    val dragOffset: Float = (dragPosition - prevDragPosition).toFloat() * if (isLeft) -1f else 1f
                    prevDragPosition = dragPosition
                    stories_pager.fakeDragBy(dragOffset)
                }
            }.start()
        }
    }

    private var gestureScanner:  GestureDetector? = null



    /**
     * Loaded closes this screen and opens the profile with a fade; Failed hides the loader and
     * passes the error and retry action to handleError.
     */
    private fun handleDeleteState(listState: StoriesViewModel.DeleteStoryState) {
        when (val state = listState.state) {
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                finish()
                this.launchActivity<FooderProfileActivity>()
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private var loadingDialog: ProgressDialog? = null

    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) loadingDialog?.show()
        else loadingDialog?.dismiss()


    }


    private var counter = -1
    companion object {
        /**
         * Intent extra key that getCurrentStories reads the StoriesView from.
         */
        const val STORIES = "stories"
        val progressState: SparseIntArray = SparseIntArray()
    }




}
