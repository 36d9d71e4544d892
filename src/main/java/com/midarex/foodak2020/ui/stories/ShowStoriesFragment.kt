/*
 * Plays one user's group of stories inside a stories pager and drives the segmented progress bar
 * above them. The base class calls setUpStory to load the story at currentPosition as an image or
 * a video, then calls playStory, pauseStory and resumeStory as the user moves through it.
 * storyLoaded and canPlayStory decide, once the media has arrived, whether the progress bar
 * starts, resumes or stays paused. Touches on the next and previous areas pause the story while
 * held, skip or go back on a tap, and open the order dialog on an upward swipe. Like, unlike, view
 * and delete requests go through the stories view model, and their LiveData states come back to
 * handlers that update the heart icon, the counts and the dialogs.
 */
package com.midarex.foodak2020.ui.stories

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.foodershub.stories.FoodersHubStoriesViewModel
import com.midarex.foodak2020.ui.foodershub.stories.OrderItemsStoryDialog
import com.midarex.foodak2020.ui.foodershub.stories.ReportStoryDialog
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.OnSwipeListener
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.extensions.show
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.stories.config.StoryType
import com.midarex.foodak2020.utils.stories.progress.OnSwipeTouchListener
import com.midarex.foodak2020.utils.stories.viewer.adapter.BaseStoriesFragment
import com.midarex.foodak2020.utils.stories.viewer.dialog.StoriesDialog
import com.midarex.foodak2020.viewmodels.UserViewModel

import kotlinx.android.synthetic.main.fragment_show_stories_group.*
import kotlinx.android.synthetic.main.fragment_show_stories_group.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Expects the base class's storyGroup to be a StoryUser, because storyUser casts it without a
 * check and any other group type throws ClassCastException on first access.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class ShowStoriesFragment : BaseStoriesFragment(R.layout.fragment_show_stories_group) {

    /**
     * Built in setUpGesturesAndTouchListeners, and the touch listener feeds every event to it, so
     * it must be set before the next and previous views receive touches.
     */
    private lateinit var gestureScanner: GestureDetector
    /**
     * Exists only while a video story is current: it is released and set to null when an image
     * story is set up, released before each new video player is built, and released in
     * onDestroyView.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Reset to false for each story in setUpStory and set to true by the image success callback or
     * when the video stops loading; playStory starts the progress bar only when it is true.
     */
    private var storyLoaded = false
    /**
     * Nickname of the signed-in user from userLiveData, or empty when there is no user; it is
     * logged with every story.
     */
    private var fooderName: String = ""

    private val eventLogger: EventLogger by inject()
    private val storiesViewModel: FoodersHubStoriesViewModel by viewModel()
    private val userViewModel: UserViewModel by viewModel()

    /**
     * Assigned in setUpStory; click handlers and LiveData handlers read it, so they assume a story
     * has already been set up.
     */
    private lateinit var currentStory: Story
    /**
     * Chooses between the like and unlike calls and picks the heart icon; updated from story
     * details, the like and unlike results and fresh view results.
     */
    private var isLiked: Boolean = false
    /**
     * True only when the signed-in user's id equals the story owner's id, which switches the menu
     * between delete and report.
     */
    private var isUserStory: Boolean = false
    private var loadingDialog: ProgressDialog? = null
    /**
     * True between onResume and onPause; media load callbacks resume playback only when it is true
     * and pause otherwise, so media that finishes loading while the fragment is not resumed stays
     * paused.
     */
    private var canPlayStory = false
    /**
     * One observer per video story; the previous one is unregistered before a new one is
     * registered, and the current one is unregistered in onDestroyView.
     */
    private var settingsObserver: SettingsContentObserver? = null

    val storyUser: StoryUser
        get() = storyGroup as StoryUser

    private val storiesList: List<Story>
        get() = storyUser.stories

    /**
     * Read each time the menu is pressed, so it follows isUserStory as the user LiveData updates
     * it.
     */
    val actionButton: View
        get() = if (isUserStory) buttonDelete else buttonReport

    /**
     * The observers are wired first so that the user emission can set ownership, then the progress
     * view is given its count and this listener before any click or touch handler can act on a
     * story.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventLogger.logViewStory(
            "story_view_actions",
            EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS_VALUES[3]
        )
        setUpLiveDataObservers()
        setUpStoriesViews()
        setUpViewsClickListeners()
        setUpUserViews()
        setUpGesturesAndTouchListeners()
    }

    private fun setUpLiveDataObservers() {
        // Each emission recomputes ownership and reapplies button visibility; a null user counts
        // as not the owner and gives an empty nickname.
        userViewModel.userLiveData.observe(viewLifecycleOwner) {
            isUserStory = (it != null && it.id == storyUser.id)
            fooderName = it?.nickname ?: ""
            setUserStory()
        }
        storiesViewModel.deleteStoryStateLiveData.observe(viewLifecycleOwner, ::handleDeleteState)
        storiesViewModel.updateStoryViewCountStateLiveData.observe(viewLifecycleOwner, ::handleUpdateViewCountState)
        storiesViewModel.likeStoryStateLiveData.observe(viewLifecycleOwner, ::handleLikeState)
        storiesViewModel.unlikeStoryStateLiveData.observe(viewLifecycleOwner, ::handleUnlikeState)
        // Only the inner AsyncState is passed on; handleViewState itself ignores results for
        // stories other than the current one.
        storiesViewModel.viewStoryStateLiveData.observe(viewLifecycleOwner) {
            handleViewState(it.state)
        }
    }

    private fun setUpStoriesViews() {
        story_video.useController = false
        // One segment per story in the group, starting at currentPosition, so re-entering a group
        // mid-way keeps the earlier segments filled.
        storiesProgressView.setStoriesCount(storiesList.size, currentPosition)
        storiesProgressView.setAllStoryDuration(STORY_DURATION)
        storiesProgressView.setStoriesListener(this)
    }

    private fun setUpViewsClickListeners() {
        // Opens the owner's profile with only the id, then finishes the host activity, which is
        // cast to BaseActivity and throws if it is any other type.
        fooders_name.setOnClickListener {
            val intent = Intent(context, FooderProfileActivity::class.java)
            val profile = FoodersProfile(
                id = storyUser.id
            )
            intent.putExtra("profile", profile)
            startActivity(intent, null)
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            (activity as BaseActivity).finish()
        }
        // Toggles the menu's action button: INVISIBLE becomes VISIBLE and pauses the story, and
        // any other visibility becomes INVISIBLE and resumes it.
        menu_btn.setOnClickListener {
            when (actionButton.visibility) {
                View.INVISIBLE -> {
                    actionButton.visibility = View.VISIBLE
                    pauseStory()
                }
                else -> {
                    actionButton.visibility = View.INVISIBLE
                    resumeStory()
                }
            }
        }
        buttonReport.setOnClickListener {
            // The dialog's callback hides the report button again and resumes; the story id passed
            // may be null when the story has no details.
            ReportStoryDialog({
                actionButton.visibility = View.INVISIBLE
                resumeStory()
            }, currentStory.storyDetails?.storyId).show(childFragmentManager, "ReportStory")
        }
        buttonDelete.setOnClickListener { showDeleteStoryDialog() }
        // Sends unlike or like depending on isLiked; the result arrives through handleLikeState or
        // handleUnlikeState. Both calls require storyDetails to be non-null.
        buttonLike.setOnClickListener {
            if (isLiked) {
                storiesViewModel.unlikeStory(currentStory.storyDetails!!.storyId)
            } else {
                storiesViewModel.likeStory(currentStory.storyDetails!!.storyId)
            }
        }
    }

    private fun setUpUserViews() {
        // A null owner image becomes an empty URL, so the loader falls back to the user
        // placeholder.
        fooders_image.load(
            centerCrop = true,
            imageUrl = storyUser.image ?: "",
            roundedCorners = 50,
            placeholder = R.drawable.ic_user_placeholder
        )

        // Unlike the name click, this passes id, name and image and leaves the host activity open;
        // the context check skips the action once the fragment is detached.
        fooders_image.setOnClickListener {
            context?.let {
                val intent = Intent(
                    requireContext(),
                    FooderProfileActivity::class.java
                )
                val profile = FoodersProfile(
                    id = storyUser.id,
                    name = storyUser.name,
                    image = storyUser.image
                )
                intent.putExtra("profile", profile)
                startActivity(intent)
                activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        fooders_name.text = storyUser.name
    }

    private fun setUpGesturesAndTouchListeners() {
        // An upward swipe logs the action, opens the order dialog and returns false; every other
        // direction returns true. This value is what onTouchView returns for each event.
        gestureScanner =
            GestureDetector(requireContext(), object : OnSwipeListener() {
                override fun onSwipe(direction: Direction?): Boolean {
                    return when (direction) {
                        Direction.up -> {
                            eventLogger.logViewStory(
                                "story_view_actions",
                                EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS_VALUES[2]
                            )
                            showOrderItemsStoryDialog()
                            false
                        }
                        else ->
                            true
                    }
                }
            })

        // One listener serves both tap areas, and onClick tells them apart by comparing the
        // touched view with next and previous.
        val touchListener = object : OnSwipeTouchListener(requireActivity()) {
            override fun onClick(view: View) {
                if (view == next) {
                    storiesProgressView?.skip()
                } else if (view == previous) {
                    // At the first story of the group, a back tap hands control to the previous
                    // group instead of reversing the progress bar.
                    if (currentPosition == 0) {
                        onReturnToPreviousStoryGroup()
                    } else {
                        storiesProgressView?.reverse()
                    }
                }
            }

            // A long press fades out the overlay; lifting the finger calls resumeStory, which
            // fades it back in.
            override fun onLongClick() {
                hideStoryOverlay()
            }

            // Holding a finger down pauses and lifting it resumes, so a press-and-hold freezes the
            // story; other actions leave playback unchanged.
            override fun onTouchView(view: View, event: MotionEvent): Boolean {
                super.onTouchView(view, event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> pauseStory()
                    MotionEvent.ACTION_UP -> resumeStory()
                }
                return gestureScanner.onTouchEvent(event)
            }

        }
        next.setOnTouchListener(touchListener)
        previous.setOnTouchListener(touchListener)
    }

    /**
     * The story is paused as soon as the dialog is shown and resumes through the dialog's resume
     * callback; the dialog is attached to the host activity's fragment manager, which must be a
     * BaseActivity.
     */
    private fun showOrderItemsStoryDialog() {
        OrderItemsStoryDialog(
            resume = {
                resumeStory()
            },
            redirectToCartActivity = ::redirectToCartActivity,
            storyDetails = currentStory.storyDetails,
            activity = activity as BaseActivity
        ).show((activity as BaseActivity).supportFragmentManager, "OrderItem")
        pauseStory()
    }

    /**
     * Started from the activity, so the result is delivered to the activity rather than to this
     * fragment; the story id travels as the "storyId" extra.
     */
    fun redirectToCartActivity(storyId: Long) {
        val activity = requireActivity()
        val intent = Intent(activity, CartActivity::class.java)
        intent.putExtra("storyId", storyId)
        activity.startActivityForResult(
            intent,
            23
        )
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * The button that does not apply is GONE, while the one that does starts INVISIBLE, so the
     * menu toggle's INVISIBLE branch can reveal it. Only the owner sees the viewer count and its
     * icon.
     */
    private fun setUserStory() {
        if (isUserStory) {
            buttonReport.visibility = View.GONE
            textViewViewersNumber.visibility = View.VISIBLE
            imageViewViewers.visibility = View.VISIBLE
            buttonDelete.visibility = View.INVISIBLE
        } else {
            buttonReport.visibility = View.INVISIBLE
            textViewViewersNumber.visibility = View.GONE
            imageViewViewers.visibility = View.GONE
            buttonDelete.visibility = View.GONE
        }
    }

    /**
     * Runs for each new position: it clears storyLoaded, fills the detail views (which also
     * requests fresh details), logs three analytics values and switches to the image or video
     * pipeline.
     */
    override fun setUpStory() {
        val story = storiesList[currentPosition]
        currentStory = story
        storyLoaded = false
        story.storyDetails?.let { setStoryDetailsView(it) }
        eventLogger.logViewStory(
            "story_restaurant_name",
            story.storyDetails?.brandName ?: ""
        )
        eventLogger.logViewStory(
            "story_post_owner",
            storyUser.name ?: ""
        )
        eventLogger.logViewStory(
            "story_fooder_name",
            fooderName
        )
        when (story.storyType) {
            // Releasing the player here means only video stories hold one, and no audio keeps
            // playing under an image.
            StoryType.IMAGE -> {
                story_video.hide()
                story_image.show()
                simpleExoPlayer?.release()
                simpleExoPlayer = null
                setUpImageLoader()
            }
            StoryType.VIDEO -> {
                story_video.show()
                story_image.hide()
                setUpVideoPlayer()
            }
        }
    }

    /**
     * Seeks the player to a fixed offset and starts it; the progress bar starts only if the media
     * is already loaded, otherwise the load callbacks resume it later. Each call requests a view
     * count update when details exist.
     */
    override fun playStory() {
        simpleExoPlayer?.apply {
            seekTo(5L)
            playWhenReady = true
        }
        if (storyLoaded) {
            view?.storiesProgressView?.startStories(currentPosition)
        }
        currentStory.storyDetails?.let { storiesViewModel.updateStoryViewCount(it.storyId) }

    }

    override fun pauseStory() {
        simpleExoPlayer?.playWhenReady = false
        view?.storiesProgressView?.pause()
    }

    /**
     * Also restores the overlay hidden by a long press.
     */
    override fun resumeStory() {
        simpleExoPlayer?.apply {
            playWhenReady = true
        }
        showStoryOverlay()
        view?.storiesProgressView?.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        simpleExoPlayer?.release()
        // The observer is unregistered only while a context is still available, and the field is
        // cleared either way.
        settingsObserver?.let { context?.contentResolver?.unregisterContentObserver(it) }
        settingsObserver = null
    }

    /**
     * Shows the spinner and holds the progress bar until the image arrives. On success it marks
     * the story as loaded and resumes only if the fragment is resumed; on failure it skips to the
     * next story only when playback is allowed.
     */
    private fun setUpImageLoader() {
        val storyPathUrl = currentStory.storyPathUrl
        view?.storyLoadingProgress?.show()
        view?.storiesProgressView?.pause()
        story_image.load(
            centerCrop = false,
            imageUrl = storyPathUrl,
            roundedCorners = null,
            onSuccess = { resource ->
                storyLoaded = true
                view?.storyLoadingProgress?.hide()
                if (canPlayStory) {
                    resumeStory()
                } else {
                    pauseStory()
                }
            },
            onFailed = {
                view?.storyLoadingProgress?.hide()
                if (canPlayStory) {
                    view?.storiesProgressView?.skip()
                }
            }
        )

    }

    /**
     * The flag is set before the base class resumes, so any play call made during super.onResume
     * already sees playback allowed.
     */
    override fun onResume() {
        canPlayStory = true
        super.onResume()
    }

    override fun onPause() {
        canPlayStory = false
        super.onPause()
    }


    /**
     * Builds a new player for every video story after releasing the previous one, and prepares it
     * without starting playback. Silent and vibrate ringer modes mute the player; normal mode
     * keeps the player's current volume.
     */
    private fun setUpVideoPlayer() {
        simpleExoPlayer?.release()
        simpleExoPlayer = SimpleExoPlayer.Builder(requireContext()).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.parse(currentStory.storyPathUrl)), false)
            prepare()
        }
        story_video.setShutterBackgroundColor(Color.BLACK)
        story_video.player = simpleExoPlayer
        val audio = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val playerVolume = (story_video.player as? ExoPlayer)?.audioComponent?.volume
        when (audio.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                setPlayerVolume(0f)
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                setPlayerVolume(0f)
            }
            AudioManager.RINGER_MODE_NORMAL -> {
                playerVolume?.let { setPlayerVolume(it) }
            }
        }
        // Removing the previous observer first keeps at most one registered as the user moves
        // through video stories.
        settingsObserver?.let { context?.contentResolver?.unregisterContentObserver(it) }
        // The observer starts from the player's initial volume and reports later volume changes
        // through onVolumePressed, which applies them to the player.
        val observer = SettingsContentObserver(Handler(), playerVolume!!)
        settingsObserver = observer
        context?.contentResolver?.apply {
            // Registered for all system settings with descendants included, so any settings change
            // reaches the observer.
            registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                observer
            )
        }
        observer.setListener(object : StoriesListener {
            override fun onVolumePressed(volume: Float) {
                setPlayerVolume(volume)
            }
        })
        storyLoadingProgress.show()
        // Loading pauses the story and shows the spinner. When loading stops, the current
        // segment's duration becomes the video length; for example, a 9000 ms video gives a 9000
        // ms segment instead of STORY_DURATION, which is used only when the player is null.
        simpleExoPlayer?.addListener(object : Player.EventListener {

            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)

                if (isLoading) {
                    view?.storyLoadingProgress?.show()
                    pauseStory()
                } else {
                    view?.storyLoadingProgress?.hide()
                    storyLoaded = true
                    view?.storiesProgressView?.getProgressWithIndex(currentPosition)
                        ?.setDuration(
                            simpleExoPlayer?.duration ?: STORY_DURATION
                        )
                    if (canPlayStory) {
                        resumeStory()
                    } else {
                        pauseStory()
                    }
                }
            }

            // On a playback error the spinner is hidden and the story is skipped, so a broken
            // video never blocks the group.
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                view?.storyLoadingProgress?.hide()
                view?.storiesProgressView?.skip()
            }
        })
    }

    /**
     * Works through the view's player, so it does nothing after the view is gone or when the
     * player is not an ExoPlayer.
     */
    private fun setPlayerVolume(volume: Float) {
        val playerVolume = (view?.story_video?.player as? ExoPlayer)?.audioComponent
        playerVolume?.volume = volume
    }

    /**
     * Loading shows the progress dialog. Success closes the enclosing StoriesDialog if there is
     * one and opens the profile screen without extras. Failure is passed to the activity's error
     * handler.
     */
    private fun handleDeleteState(listState: FoodersHubStoriesViewModel.DeleteStoryState) {
        when (val state = listState.state) {
            is AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                (parentFragment as? StoriesDialog<*, *>)?.close()
                context?.let {
                    val intent = Intent(requireContext(), FooderProfileActivity::class.java)
                    startActivity(intent)
                    activity?.overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                (activity as BaseActivity).handleError(state.failed, state.action)
            }
        }
    }

    /**
     * Only Loaded states are handled. The logged count is the cached count plus one, for example
     * 41 becomes "42"; if details or viewCount are null, the string "null" is logged.
     */
    private fun handleUpdateViewCountState(updateState: FoodersHubStoriesViewModel.UpdateStoryViewCountState) {
        when (updateState.state) {
            is AsyncState.Loaded -> {
                //send analytics event with the updated view count of the current story
                val viewCount = currentStory.storyDetails?.viewCount?.plus(1)
                eventLogger.logViewStory(
                    "view_story",
                    viewCount.toString()
                )
            }
        }
    }

    /**
     * A false value dismisses the dialog only if one has been created.
     */
    private fun showLoading(shouldShow: Boolean) {
        when {
            // first time create dialog
            shouldShow && loadingDialog == null ->
                loadingDialog = ProgressDialog(requireContext())
            shouldShow ->
                loadingDialog?.show()
            else ->
                loadingDialog?.dismiss()
        }
    }

    /**
     * Fades in over 100 ms only from full transparency, and hideStoryOverlay fades out over 200 ms
     * only from full opacity, so calls made during a fade are ignored.
     */
    private fun showStoryOverlay() {
        storyOverlay?.run {
            if (alpha == 0f) {
                animate().setDuration(100).alpha(1f).start()
            }
        }
    }

    fun hideStoryOverlay() {
        storyOverlay?.run {
            if (alpha == 1f) {
                animate().setDuration(200).alpha(0f).start()
            }
        }
    }

    /**
     * Fills the views from the cached details straight away and requests fresh details with
     * viewStory; handleViewState later replaces the like state and count.
     */
    private fun setStoryDetailsView(storyDetails: StoryDetails) {
        storiesViewModel.viewStory(storyId = storyDetails.storyId)
        isLiked = storyDetails.liked
        buttonLike.setImageResource(
            if (isLiked) R.drawable.ic_heart_red else R.drawable.ic_heart_white
        )
        textViewLikes.text = storyDetails.customerStoriesCount.toString()
        // A null viewCount or reorderCount leaves the text empty.
        textViewViewersNumber.text = storyDetails.viewCount?.toString()
        textViewReorderCount.text = storyDetails.reorderCount?.toString()
        restaurant_image.load(
            centerCrop = true,
            roundedCorners = 20,
            imageUrl = storyDetails.brandImage ?: "",
            onFailed = {
                restaurant_image?.setImageResource(R.drawable.ic_placeholder_brand)
            },
            placeholder = R.drawable.ic_placeholder_brand
        )
        restaurant_desc.text = storyDetails.brandName
        cuisine.text = storyDetails.cuisineName

        // Shares the story's link as plain text through the system chooser; the listener is
        // rebound for each story so it uses that story's link.
        buttonShare.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Foodak story")
            shareIntent.putExtra(Intent.EXTRA_TEXT, storyDetails.storyLink)
            startActivity(Intent.createChooser(shareIntent, "Share link!"))
        }
    }

    /**
     * The confirmed action logs the delete, then sends the request; the result comes back through
     * handleDeleteState. It requires the current story to have details.
     */
    private fun showDeleteStoryDialog() {
        MessageDialog(
            context = requireContext(),
            title = getString(R.string.fooders_hub_delete_story_title),
            message = getString(R.string.fooders_hub_delete_story_message),
            enableCancel = true,
            action = {
                eventLogger.logViewStory(
                    "story_view_actions",
                    EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS_VALUES[0]
                )
                storiesViewModel.deleteStory(currentStory.storyDetails!!.storyId)
            }
        )
    }

    /**
     * Init and Loading only swap the heart for the spinner. Loaded turns the heart red and
     * requests fresh details so the like count updates through handleViewState. Failed goes to the
     * activity's error handler.
     */
    private fun handleLikeState(likeState: FoodersHubStoriesViewModel.LikeStoryState) {
        when (val state = likeState.state) {
            AsyncState.Init -> {
                showLoadingLiked(false)
            }
            AsyncState.Loading -> {
                showLoadingLiked(true)
            }
            is AsyncState.Loaded -> {
                showLoadingLiked(false)
                buttonLike.setImageResource(R.drawable.ic_heart_red)
                isLiked = true
                storiesViewModel.viewStory(currentStory.storyDetails!!.storyId)
            }
            is AsyncState.Failed -> {
                showLoadingLiked(false)
                (activity as BaseActivity).handleError(
                    state.failed, state.action
                )
            }
        }
    }

    /**
     * Mirrors handleLikeState, with a white heart and isLiked cleared on success.
     */
    private fun handleUnlikeState(unlikeState: FoodersHubStoriesViewModel.UnlikeStoryState) {
        when (val state = unlikeState.state) {
            AsyncState.Init -> {
                showLoadingLiked(false)
            }
            AsyncState.Loading -> {
                showLoadingLiked(true)
            }
            is AsyncState.Loaded -> {
                showLoadingLiked(false)
                buttonLike.setImageResource(R.drawable.ic_heart_white)
                isLiked = false
                storiesViewModel.viewStory(currentStory.storyDetails!!.storyId)
            }
            is AsyncState.Failed -> {
                showLoadingLiked(false)
                (activity as BaseActivity).handleError(
                    state.failed, state.action
                )
            }
        }
    }

    /**
     * A result for a story other than the current one is ignored, for example a late reply for
     * story 7 after the user has moved to story 8. A matching result replaces the cached details,
     * so later like decisions use the fresh data.
     */
    private fun handleViewState(state: AsyncState<StoryDetails>) {
        if (state is AsyncState.Loaded) {
            val storyId = state.result.storyId
            if (storyId == currentStory.storyDetails?.storyId) {
                textViewLikes.text = state.result.customerStoriesCount.toString()
                isLiked = state.result.liked
                currentStory.storyDetails = state.result
                buttonLike.setImageResource(
                    if (isLiked) R.drawable.ic_heart_red else R.drawable.ic_heart_white
                )
            }
        } else if (state is AsyncState.Failed) {
            (activity as BaseActivity)
                .handleError(state.failed, state.action)
        }
    }

    /**
     * INVISIBLE keeps the heart's layout space while the spinner shows. The empty listener makes
     * the spinner absorb taps, and disabling the button blocks repeated like or unlike requests
     * until the state settles.
     */
    private fun showLoadingLiked(shouldShow: Boolean) {
        progressBarHeart.visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        buttonLike.visibility =
            if (shouldShow) View.INVISIBLE else View.VISIBLE
        progressBarHeart.setOnClickListener {
            // consume clicks while the progress is shown
        }
        buttonLike.isEnabled = !shouldShow
    }

    companion object {
        /**
         * Default segment length in milliseconds for every story, and the fallback for a video
         * segment when there is no player.
         */
        private const val STORY_DURATION = 15000L
    }

}
