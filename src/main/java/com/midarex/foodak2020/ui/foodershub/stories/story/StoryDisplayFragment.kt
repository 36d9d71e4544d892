/*
 * Plays one author's stories, images or videos, inside a host activity that pages between authors.
 * StoriesProgressView times each segment and calls back onNext, onPrev and onComplete, which move
 * counter and position together and call updateStory to swap in the image or rebuild the
 * ExoPlayer. Taps, long presses and swipes pause and resume both the player and the progress bar
 * through pauseCurrentStory and resumeCurrentStory. At either end of the list they hand off to the
 * host's PageViewOperator. The delete, report and order dialogs pause the story, and deletion
 * results come back through StoriesViewModel's LiveData to handleDeleteState. Segment progress is
 * saved in StoryFlowActivity.progressState, keyed by position, so onResume can restart the bar
 * partway through the list.
 */
package com.midarex.foodak2020.ui.foodershub.stories.story

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.foodershub.stories.OrderItemsStoryDialog
import com.midarex.foodak2020.ui.foodershub.stories.ReportStoryDialog
import com.midarex.foodak2020.ui.foodershub.stories.StoriesViewModel
import com.midarex.foodak2020.ui.foodershub.stories.StoryFlowActivity
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.OnSwipeListener
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.show
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.stories.progress.OnSwipeTouchListener
import com.midarex.foodak2020.utils.stories.progress.StoriesProgressView
import com.midarex.foodak2020.viewmodels.UserViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoryDisplayFragment : Fragment(), StoriesProgressView.StoriesListener {

    /**
     * Built in onViewCreated and fed only by touches on the swipe_up view.
     */
    private lateinit var gestureScanner: GestureDetector

    /**
     * Index into currentStories of the story on screen. It starts at 0, moves in step with counter
     * in onNext and onPrev, and is the key for progressState.
     */
    private var position = 0

    /**
     * Segment index in the progress bar. Taps compare it with 0 and with currentStories.size - 1
     * to choose between moving within this author and changing page.
     */
    private var counter = 0
    /**
     * Milliseconds. An ACTION_UP more than 500 ms after ACTION_DOWN is reported as consumed, so a
     * 700 ms hold returns true.
     */
    private var limit = 500L

    lateinit var currentStories: List<Story>
    private var currentStory: Story? = null
    /**
     * Set on ACTION_DOWN and when video loading starts, and read on ACTION_UP.
     */
    private var pressTime = 0L

    private var mediaDataSourceFactory: DataSource.Factory? = null
    /**
     * Set on the first onResume and never cleared. Before that, the player is not told to play and
     * resumeCurrentStory does nothing.
     */
    private var onResumeCalled = false
    /**
     * Rebuilt by initializePlayer for each video story, and released on completion and in
     * onDestroyView.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private val storiesViewModel by viewModel<StoriesViewModel>()
    private val userViewModel by viewModel<UserViewModel>()
    /**
     * Read from the arguments on first use. It is null if the fragment was built without
     * newInstance, and then the !! in onViewCreated throws.
     */
    val currentUserStories by lazy { arguments?.getParcelable<StoriesView>(EXTRA_STORY_USER) }
    /**
     * The host activity, cast in onAttach and used to move to the next or previous author.
     */
    private var pageViewOperator: PageViewOperator? = null
    /**
     * Becomes true once a video finishes loading. Until then onResume keeps the player paused and
     * does not start the bar.
     */
    private var onVideoPrepared = false
    /**
     * True when the signed-in user's id equals the author's id, which chooses the delete button
     * over the report button.
     */
    private var isUserStory = false
    /**
     * Created by the first showLoading(true) and reused by later calls.
     */
    private var loadingDialog: ProgressDialog? = null

    companion object {
        private const val EXTRA_STORY_USER = "EXTRA_STORY_USER"
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        /**
         * Puts the StoriesView and the page position into the arguments bundle, so they are
         * restored when the fragment is recreated.
         */
        fun newInstance(position: Int, storyy: StoriesView) = StoryDisplayFragment()
            .apply { arguments = bundleOf(
                EXTRA_POSITION to position,
                EXTRA_STORY_USER to storyy
            ) }
    }

    /**
     * Owners get the delete button and everyone else the report button. menu_btn and the report
     * dialog toggle whichever one this returns. It calls requireView, so the view must exist.
     */
    fun getActionButton(): View {
        return if (isUserStory)
           requireView().findViewById<MaterialButton>(R.id.buttonDelete)
        else
            requireView().findViewById<MaterialButton>(R.id.buttonReport)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.item_story, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-evaluates ownership each time the user LiveData emits. A null user compares as a null
        // id, so it matches only an author whose id is also null.
        userViewModel.userLiveData.observe(
            viewLifecycleOwner,
            Observer {
                isUserStory =
                    it?.id == currentUserStories?.id
                setUserStory()
            }
        )
        // Must be set before updateStory and setUpUi below, because both index into it.
        currentStories = currentUserStories!!.stories
        gestureScanner = GestureDetector(
            requireContext(),
            object : OnSwipeListener() {
                // Swiping up opens the order dialog and swiping down closes the activity, and both
                // return false. Any other direction returns true.
                override fun onSwipe(direction: Direction?): Boolean {
                    when (direction) {
                        Direction.up -> {
                            onSwipeUp()
                            return false
                        }
                        Direction.down -> {
                            activity?.finish()
                            return false
                        }
                        else -> return true
                    }
                }
            }
        )
        storiesViewModel.deleteStoryStateLiveData.observe(
            viewLifecycleOwner,
            Observer { handleDeleteState(it) }
        )
        val storyVideo = view.findViewById<PlayerView>(R.id.story_video)
        storyVideo.useController = false
        // The first story is shown before setUpUi gives the progress bar its count, duration and
        // listener.
        updateStory()
        setUpUi()
        //fooders name presentation
        view.findViewById<AppCompatTextView>(R.id.fooders_name).setOnClickListener {
            startActivity(
                Intent(context, FooderProfileActivity::class.java).apply {
                    // Passes only the id, falling back to 0L, unlike the avatar click in
                    // setStoryView, which also passes name and image. After launching, the story
                    // activity finishes, and the cast throws if the host is not a BaseActivity.
                    putExtra("profile", FoodersProfile(id = currentUserStories?.id ?: 0L))
                }
            )
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            (activity as BaseActivity).finish()
        }

        view.findViewById<AppCompatImageView>(R.id.menu_btn).setOnClickListener {
            // Showing the action button pauses playback and progress, and hiding it resumes them.
            if (getActionButton().visibility == View.INVISIBLE) {
                getActionButton().visibility = View.VISIBLE
                pauseCurrentStory()
            } else {
                getActionButton().visibility = View.INVISIBLE
                resumeCurrentStory()
            }
        }

        view.findViewById<MaterialButton>(R.id.buttonReport).setOnClickListener {
            // Reports the story at position. The dialog's callback hides the button again and
            // resumes the story.
            val story = currentStories[position]
            ReportStoryDialog(
                {
                    getActionButton().visibility = View.INVISIBLE
                    resumeCurrentStory()
                },
                story.storyDetails?.storyId
            ).show((activity as StoryFlowActivity).supportFragmentManager, "ReportStory")
        }

        view.findViewById<MaterialButton>(R.id.buttonDelete).setOnClickListener {
            showDeleteStoryDialog()
        }

        // The gesture detector's result decides whether this touch is consumed.
        view.findViewById<TextView>(R.id.swipe_up).setOnTouchListener { _, event ->
            gestureScanner.onTouchEvent(event)
        }
    }
    private fun onSwipeUp() {
        // Pauses after showing the dialog. The dialog's first callback resumes the story, and the
        // second opens the cart with a story id.
        OrderItemsStoryDialog({ resumeCurrentStory() }, ::redirectToCartActivity, currentStory?.storyDetails, activity as StoryFlowActivity)
                .show((activity as StoryFlowActivity).supportFragmentManager, "OrderItem")
        pauseCurrentStory()
    }

    private fun redirectToCartActivity(storyId: Long) {
        val context = requireActivity()
        val intent = Intent(context, CartActivity::class.java).apply {
            putExtra("storyId", storyId)
        }
        // Started from the activity, so the result for CartActivity.CART_ACTIVITY is delivered to
        // the activity's onActivityResult rather than to this fragment.
        context.startActivityForResult(intent, CartActivity.CART_ACTIVITY, null)
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun setUserStory(){
        // For the owner, report is hidden with GONE, the viewer count and icon are shown, and
        // delete is INVISIBLE so menu_btn can toggle it. For others, report is INVISIBLE for
        // toggling, and the viewer info and delete are GONE.
        if(isUserStory){
            requireView().findViewById<MaterialButton>(R.id.buttonReport).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewViewersNumber).visibility =
                    View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imageViewViewers).visibility =
                    View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.buttonDelete).visibility =
                    View.INVISIBLE
        }  else {
            requireView().findViewById<MaterialButton>(R.id.buttonReport).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.textViewViewersNumber).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imageViewViewers).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.buttonDelete).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement PageViewOperator.
        pageViewOperator = context as PageViewOperator
    }

    override fun onResume() {
        super.onResume()
        onResumeCalled = true
        // Reads the saved segment index for this position. A nonzero value restarts the bar at
        // that segment.
        counter = restorePosition()
        val storyVideoUrl = currentStories[position].storyDetails?.video ?: ""
        // A video story that has not finished loading stays paused here, and the player listener
        // resumes it once loading ends.
        if (storyVideoUrl.isNotEmpty() && !onVideoPrepared) {
            simpleExoPlayer?.playWhenReady = false
            return
        }
        // Seeks to 5 ms, then starts playback.
        simpleExoPlayer?.seekTo(5)
        simpleExoPlayer?.playWhenReady = true
        if (counter == 0) {
            requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                ?.startStories()
        } else {
            requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                ?.startStories(counter)
        }
    }

    override fun onPause() {
        super.onPause()
        simpleExoPlayer?.playWhenReady = false
        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)?.pause()
    }

    override fun onComplete() {
        // Releases the player, then asks the host for the next author's page.
        simpleExoPlayer?.release()
        pageViewOperator?.nextPageView()
    }

    override fun onPrev() {
        // At the first story nothing changes.
        if (counter - 1 < 0) return
        counter--
        position--
        savePosition(counter)
        updateStory()
    }

    override fun onNext() {
        // With 3 stories and counter 2, 3 <= 3 holds, so nothing changes at the last story.
        if (currentStories.size <= counter + 1)  return
        counter++
        position++
        savePosition(counter)
        updateStory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player goes with the view. initializePlayer builds a new one when a video story is
        // shown again.
        simpleExoPlayer?.release()
    }

    private fun updateStory() {
        // Stops the previous story's video before the new story's views are filled in.
        simpleExoPlayer?.stop()
        val story = currentStories[position]
        val videoUrl = story.storyDetails?.video ?: ""
        setStoryView(story)
        // A story without a video URL shows its image. The spinner stays up until the load helper
        // reports success or failure.
        if (videoUrl.isEmpty()) {
            requireView().findViewById<PlayerView>(R.id.story_video).hide()
            requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).show()
            requireView().findViewById<AppCompatImageView>(R.id.story_image).show()
            requireView().findViewById<AppCompatImageView>(R.id.story_image).load(
                centerCrop = false,
                imageUrl = story.storyDetails?.image ?: "",
                roundedCorners = null,
                onFailed = {
                    requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).hide()
                },
                onSuccess = {
                    requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).hide()
                }
            )
        } else {
            requireView().findViewById<PlayerView>(R.id.story_video).show()
            requireView().findViewById<AppCompatImageView>(R.id.story_image).hide()
            requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).show()
            initializePlayer()
        }
    }

    private fun initializePlayer() {
        // Any earlier player is released and replaced, so each video story gets a fresh player and
        // a fresh listener.
        simpleExoPlayer = when (simpleExoPlayer) {
            null -> SimpleExoPlayer.Builder(requireContext()).build()
            else -> {
                simpleExoPlayer?.release()
                simpleExoPlayer = null
                SimpleExoPlayer.Builder(requireContext()).build()
            }
        }
        val videoItem = MediaItem.fromUri(Uri.parse(currentStories[position].storyDetails?.video ?: ""))
        simpleExoPlayer?.setMediaItem(videoItem, false)
        simpleExoPlayer?.prepare()
        // Before the first onResume the player only prepares, and onResume starts it later.
        if (onResumeCalled) simpleExoPlayer?.playWhenReady = true
        requireView().findViewById<PlayerView>(R.id.story_video)
            .setShutterBackgroundColor(Color.BLACK)
        requireView().findViewById<PlayerView>(R.id.story_video).player = simpleExoPlayer
        simpleExoPlayer?.addListener(
            object : Player.EventListener {
                // While loading, the bar is paused so it does not advance without video. When
                // loading stops, the segment at counter gets the player's duration, with 8000 ms
                // used only if the player is null, and playback resumes.
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    super.onIsLoadingChanged(isLoading)
                    if (isLoading) {
                        requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).show()
                        pressTime = System.currentTimeMillis()
                        pauseCurrentStory()
                    } else {
                        requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).hide()
                        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                            ?.getProgressWithIndex(counter)
                            ?.setDuration(simpleExoPlayer?.duration ?: 8000L)
                        onVideoPrepared = true
                        resumeCurrentStory()
                    }
                }

                // On a playback error the story is passed over: at the last story the host moves
                // to the next author, and otherwise the bar skips one segment.
                override fun onPlayerError(error: ExoPlaybackException) {
                    super.onPlayerError(error)
                    requireView().findViewById<LottieAnimationView>(R.id.storyDisplayVideoProgress).hide()
                    if (counter == currentStories.size - 1) {
                        pageViewOperator?.nextPageView()
                    } else {
                        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                            ?.skip()
                    }
                }
            }
        )
    }

    /**
     * Loading shows the progress dialog. Loaded finishes the story activity and opens
     * FooderProfileActivity without extras. Failed hands the error and its action to the host.
     */
    private fun handleDeleteState(listState: StoriesViewModel.DeleteStoryState) {
        when (listState.state) {
            is AsyncState.Loading -> {
                showLoading(shouldShow = true)
            }
            is AsyncState.Loaded -> {
                showLoading(shouldShow = false)
                (activity as StoryFlowActivity).finish()
                // Checks the context first, because requireContext throws once the fragment is
                // detached.
                if(this.context!=null){
                    startActivity(Intent(requireContext(), FooderProfileActivity::class.java))
                    activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            is AsyncState.Failed -> {
                showLoading(shouldShow = false)
                with(listState.state) {
                    (activity as StoryFlowActivity).handleError(failed, action)
                }
            }
        }
    }

    /**
     * A false call dismisses an existing dialog, and does nothing if none was created.
     */
    private fun showLoading(shouldShow: Boolean) {
        // The first call with true builds and shows the dialog. Later true calls show it again.
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(requireContext())
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    private fun setUpUi() {
        // One listener serves both the previous and next overlays, and onClick tells them apart by
        // comparing the view.
        val onTouchListener = object : OnSwipeTouchListener(requireActivity()) {
            override fun onClick(view: View) {
                when (view) {
                    requireView().findViewById<View>(R.id.next) -> {
                        // At the last story the host pages to the next author, and otherwise the
                        // bar skips a segment.
                        if (counter == currentStories.size - 1)
                            pageViewOperator?.nextPageView()
                        else
                            requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                                ?.skip()
                    }

                    requireView().findViewById<View>(R.id.previous) -> {
                        // At the first story the host pages back, and otherwise the bar reverses
                        // one segment.
                        if (counter == 0)
                            pageViewOperator?.backPageView()
                        else
                            requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
                                ?.reverse()
                    }
                }
            }

            override fun onSwipeTop() {
                onSwipeUp()
            }

            override fun onSwipeBottom() {
                activity?.finish()
            }

            override fun onLongClick() {
                hideStoryOverlay()
            }

            override fun onTouchView(view: View, event: MotionEvent): Boolean {
                super.onTouchView(view, event)
                when (event.action) {
                    // Pressing pauses the story. Releasing restores the overlay that a long press
                    // hid and resumes the story.
                    MotionEvent.ACTION_DOWN -> {
                        pressTime = System.currentTimeMillis()
                        pauseCurrentStory()
                        return false
                    }
                    MotionEvent.ACTION_UP -> {
                        showStoryOverlay()
                        resumeCurrentStory()
                        // a press longer than the limit counts as consumed
                        return limit < System.currentTimeMillis() - pressTime
                    }
                }
                return false
            }
        }

        requireView().findViewById<View>(R.id.previous).setOnTouchListener(onTouchListener)
        requireView().findViewById<View>(R.id.next).setOnTouchListener(onTouchListener)

        // The page position from the arguments goes only to the bar, with -1 if it is absent.
        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
            ?.setStoriesCountDebug(
                currentStories.size,
                arguments?.getInt(EXTRA_POSITION) ?: -1
            )
        // Gives each segment 15 s by default. Video segments get the player's duration once they
        // load.
        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
            ?.setAllStoryDuration(15000L)
        // Registers this fragment to receive onNext, onPrev and onComplete.
        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)
            ?.setStoriesListener(this)
    }

    private fun showStoryOverlay() {
        // Fades in over 100 ms only from alpha exactly 0. An overlay partway through a fade is
        // left alone.
        if (requireView().findViewById<ConstraintLayout>(R.id.storyOverlay) != null) {
            if (requireView().findViewById<ConstraintLayout>(R.id.storyOverlay).alpha == 0.0F) {
                requireView().findViewById<ConstraintLayout>(R.id.storyOverlay)
                    .animate()
                    .setDuration(100)
                    .alpha(1.0F)
                    .start()
            }
        }
    }

    private fun hideStoryOverlay() {
        if (requireView().findViewById<ConstraintLayout>(R.id.storyOverlay) != null) {
            // Fades out over 200 ms only from alpha exactly 1, matching showStoryOverlay.
            if (requireView().findViewById<ConstraintLayout>(R.id.storyOverlay).alpha == 1.0F) {
                requireView().findViewById<ConstraintLayout>(R.id.storyOverlay)
                    .animate()
                    .setDuration(200)
                    .alpha(0.0F)
                    .start()
            }
        }
    }

    /**
     * Records the story for onSwipeUp and fills in the viewer count and the author and brand
     * views. The author fields come from the StoriesView, so they are the same for every story.
     */
    private fun setStoryView(story: Story) {
        currentStory = story
        requireView().findViewById<TextView>(R.id.textViewViewersNumber)
            .text = story.storyDetails?.viewCount?.toString()
        requireView().findViewById<AppCompatImageView>(R.id.fooders_image).load(
            centerCrop = true,
            imageUrl = currentUserStories?.image ?: "",
            roundedCorners = 50,
            onFailed = {
                requireView().findViewById<AppCompatImageView>(R.id.fooders_image)
                    .setImageResource(
                        R.drawable.ic_user_placeholder
                    )
            },
            placeholder = R.drawable.ic_user_placeholder
        )
        // Unlike the name click, this passes id, name and image, and it leaves the story activity
        // open.
        requireView().findViewById<AppCompatImageView>(R.id.fooders_image).setOnClickListener {
            if (context != null) {
                startActivity(Intent(requireContext(), FooderProfileActivity::class.java).apply {
                    putExtra(
                        "profile",
                        FoodersProfile(
                            id = currentUserStories?.id ?: 0L,
                            name = currentUserStories?.name,
                            image = currentUserStories?.image
                        )
                    )
                })
                activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.fooders_name).text =
            currentUserStories?.name
        // Brand fields read currentStories[position], which is the same story that updateStory
        // passes in.
        requireView().findViewById<AppCompatImageView>(R.id.restaurant_image).load(
            centerCrop = true,
            imageUrl = currentStories[position].storyDetails?.brandImage ?: "",
            roundedCorners = 20,
            onFailed = {
                requireView().findViewById<AppCompatImageView>(R.id.restaurant_image)
                    .setImageResource(
                        R.drawable.ic_placeholder_brand
                    )
            },
            placeholder = R.drawable.ic_placeholder_brand
        )
        requireView().findViewById<AppCompatTextView>(R.id.restaurant_desc).text =
            currentStories[position].storyDetails?.brandName
        requireView().findViewById<AppCompatTextView>(R.id.cuisine).text =
            currentStories[position].storyDetails?.cuisineName
    }

    /**
     * Confirming deletes the story at position, and the !! throws if its storyDetails is null. The
     * result arrives in handleDeleteState through deleteStoryStateLiveData.
     */
    private fun showDeleteStoryDialog(){
        MessageDialog(
            context = requireContext(),
            title = getString(R.string.fooders_hub_delete_story_title),
            message = getString(R.string.fooders_hub_delete_story_message),
            enableCancel = true,
            action = {
                storiesViewModel.deleteStory(currentStories[position].storyDetails!!.storyId)
            }
        )
    }

    private fun savePosition(pos: Int) {
        // Stores the segment index under the current position. restorePosition reads it back with
        // the same key.
        StoryFlowActivity.progressState.put(position, pos)
    }

    private fun restorePosition(): Int {
        return StoryFlowActivity.progressState.get(position)
    }

    fun pauseCurrentStory() {
        // Stops both the video and the bar. It needs the view to exist because it calls
        // requireView.
        simpleExoPlayer?.playWhenReady = false
        requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)?.pause()
    }

    fun resumeCurrentStory() {
        // Ignored until the first onResume, so callbacks that finish earlier, such as video
        // loading or a dialog closing, do not start playback.
        if (onResumeCalled) {
            simpleExoPlayer?.playWhenReady = true
            showStoryOverlay()
            requireView().findViewById<StoriesProgressView>(R.id.storiesProgressView)?.resume()
        }
    }

}
