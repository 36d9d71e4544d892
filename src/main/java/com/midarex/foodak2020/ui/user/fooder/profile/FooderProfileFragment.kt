/*
 * Shows a fooder's profile: a header with photo, name, counts and balances, plus a three-column
 * grid of posts, with controls that differ for the viewer's own profile and for someone else's.
 * setupViews wires the views and observers, then asks the profile view model to load data.profile;
 * pull-to-refresh repeats that same request. The view model's load state drives loading, empty and
 * error handling in handleProfileState, and its profile-type state drives the owner or visitor
 * controls in setProfileTypeViews. Both paths end in setProfile, which fills the screen, keeps the
 * profile for onPostClicked and passes it to the follow view model. That view model's follow state
 * then updates the follow button and counters through showFollowingStatus.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.followers.FollowersActivity
import com.midarex.foodak2020.ui.foodershub.following.FollowingActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.ui.wallet.WalletActivity
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchActivity
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel
import com.midarex.foodak2020.viewmodels.FoodersProfileViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Every view lookup goes through requireView(), so these methods may only run while the fragment's
 * view exists.
 */
class FooderProfileFragment :
    BaseFragment(R.layout.fragment_fooders_profile, true) {

    /**
     * Koin's viewModel() ties both view models to the fragment rather than to its view, so their
     * LiveData outlives a destroyed and recreated view.
     */
    private val foodersProfileOwnerViewModel: FoodersProfileViewModel by viewModel()
    private val followersAndFollowingViewModel: FollowersAndFollowingViewModel by viewModel()
    private val eventLogger: EventLogger by inject()

    /**
     * Created in setupViews for each new view, so it always holds the current view's text view.
     */
    private lateinit var emptyStateHandler: EmptyStateHandler

    /**
     * Also created in setupViews: the shimmer view can only be looked up once the view exists.
     */
    private lateinit var listLoaderHandler: ListLoaderHandler

    /**
     * The adapter is created once per fragment instance and is reused across view recreations.
     * Taps on a post reach onPostClicked with the tapped image, its index and the whole list.
     */
    private val foodersPostsListAdapter = FoodersPostsListAdapter(this::onPostClicked)

    /**
     * Holds the last profile given to setProfile. It stays null until the first render, which is
     * why onPostClicked falls back to 0L and null fields.
     */
    private var foodersProfile: FoodersProfile? = null

    /**
     * data.profile is passed unchanged to the profile view model, and its id is read with !! when
     * following or unfollowing.
     */
    private val data: FooderProfileFragmentArgs by navArgs()

    override fun setupViews(rootView: View) {
        // Starts with the owner's message and icon; setProfileTypeViews replaces them once the
        // profile type is known.
        emptyStateHandler = EmptyStateHandler(
            R.string.fooders_hub_posts_owner_empty_state_message,
            R.drawable.ic_empty_posts,
            requireView().findViewById(R.id.textViewEmptyStateProfile)
        )
        listLoaderHandler = ListLoaderHandler(
            arrayListOf(
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLayoutPosts)
            )
        )
        // Records the page visit using a fixed entry of the event values array.
        eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[6])
        // The toolbar is first bound to the navigation controller and then handed to the hosting
        // activity.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setupWithNavController(findNavController(), appBarConfiguration)
        baseActivity()?.setToolbar(requireView().findViewById(R.id.toolbar), true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts)
            .setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorAccent
                )
            )
        // A refresh reissues the initial load. showLoadingList later clears the spinner once a
        // state other than Loading arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts)
            .setOnRefreshListener { foodersProfileOwnerViewModel.getFoodersProfileViewer(data.profile) }
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view registers fresh ones.
        foodersProfileOwnerViewModel.foodersProfleOwnerLiveData.observe(viewLifecycleOwner) {
            handleProfileState(it.state)
        }
        foodersProfileOwnerViewModel.profileTypeLiveData.observe(viewLifecycleOwner) {
            setProfileTypeViews(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPosts).layoutManager =
            GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPosts).adapter =
            foodersPostsListAdapter
        // The load is requested after both observers are attached, so every state it produces
        // reaches them.
        foodersProfileOwnerViewModel.getFoodersProfileViewer(data.profile)
    }

    /**
     * Switches the header between the owner layout and the visitor layout, then renders the
     * profile carried by the type state.
     */
    private fun setProfileTypeViews(type: FoodersProfileViewModel.ProfileTypeState) {
        // Owner branch: this is the only place where the edit, followers, following, add-post,
        // wallet and voucher listeners are set.
        if (type is FoodersProfileViewModel.ProfileTypeState.OwnerProfile) {
            requireView().findViewById<MaterialButton>(R.id.buttonEdit).setOnClickListener {
                eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[5])
                findNavController().navigate(FooderProfileFragmentDirections.redirectToFooderEditProfileFragment())
            }
            requireView().findViewById<MaterialButton>(R.id.buttonFollowers).setOnClickListener {
                eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[3])
                launchActivity<FollowersActivity>()
            }
            requireView().findViewById<MaterialButton>(R.id.buttonFollowing).setOnClickListener {
                eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[4])
                launchActivity<FollowingActivity>()
            }
            requireView().findViewById<MaterialButton>(R.id.buttonAddPost).setOnClickListener {
                eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[2])
                // The add_post extra is handed to the orders list activity, which receives it as
                // an intent extra.
                launchActivity<OrdersListActivity> {
                    putExtra("add_post", true)
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletBalance)
                .setOnClickListener {
                    launchActivity<WalletActivity>()
                }
            requireView().findViewById<TextView>(R.id.textViewVoucherBalance).setOnClickListener {
                launchActivity<VoucherActivity>()
            }

            // Both branches set the visibility of the same five views, so switching between
            // profile types leaves no view in a stale state.
            requireView().findViewById<MaterialButton>(R.id.buttonAddPost).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.buttonFollow).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.buttonEdit).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewVoucherBalance).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletBalance).visibility =
                View.VISIBLE
            // Followers and following get the accent color here because only the owner branch
            // makes them clickable.
            requireView().findViewById<MaterialButton>(R.id.buttonFollowers).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorAccent
                )
            )
            requireView().findViewById<MaterialButton>(R.id.buttonFollowing).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorAccent
                )
            )
            emptyStateHandler.setEmptyStateIcons(
                R.string.fooders_hub_posts_owner_empty_state_message,
                R.drawable.ic_empty_posts
            )
            // Renders the profile that arrived with the type state.
            setProfile(type.profile)
        } else if (type is FoodersProfileViewModel.ProfileTypeState.OtherProfile) {
            requireView().findViewById<MaterialButton>(R.id.buttonAddPost).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.buttonFollow).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.buttonEdit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewVoucherBalance).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletBalance).visibility =
                View.GONE
            // The action is chosen from the button's current label, which showFollowingStatus
            // keeps in sync. If the label equals the unfollow string, a tap unfollows; any other
            // label, including the initial one, follows.
            requireView().findViewById<MaterialButton>(R.id.buttonFollow).setOnClickListener {
                when (requireView().findViewById<MaterialButton>(R.id.buttonFollow).text.toString()) {
                    getString(R.string.fooders_hub_unfollow_button) ->
                    {
                        eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[1])
                        followersAndFollowingViewModel.unFollow(data.profile!!.id)
                    }
                    else -> {
                        eventLogger.logFooderProfileVisted("fooder_page_actions",EventLogger.EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES[0])
                        followersAndFollowingViewModel.follow(data.profile!!.id)}
                }
            }
            // Adds the follow-state observer only while none is attached, so repeated emissions of
            // the visitor type do not stack observers.
            if (!followersAndFollowingViewModel.followStateLiveData.hasObservers()) {
                followersAndFollowingViewModel.followStateLiveData.observe(viewLifecycleOwner) {
                    showFollowingStatus(it)
                }
            }
            // The visitor message is formatted with the profile owner's name.
            emptyStateHandler.setEmptyStateIcons(
                getString(R.string.fooders_hub_posts_viewer_empty_state, type.profile.name),
                R.drawable.ic_empty_posts
            )
            setProfile(type.profile)
        }
    }

    /**
     * Enables the button first, then lets each state adjust it. Loading disables it so a second
     * tap cannot be sent while a request is running. Following and NotFollowing refresh both
     * counters and set the label that the click listener reads. Failed re-enables the button and
     * reports the error.
     */
    private fun showFollowingStatus(state: FollowersAndFollowingViewModel.FollowingStatusState) {
        requireView().findViewById<MaterialButton>(R.id.buttonFollow).isEnabled = true
        when {
            // Loading is matched by equality while the other states are matched by type, because
            // the others carry data such as counts or the failure.
            state == FollowersAndFollowingViewModel.FollowingStatusState.Loading -> {
                requireView().findViewById<MaterialButton>(R.id.buttonFollow).isEnabled = false
                requireView().findViewById<LottieAnimationView>(R.id.progressBarFollowLoading).visibility =
                    View.VISIBLE
            }
            state is FollowersAndFollowingViewModel.FollowingStatusState.Following -> {
                requireView().findViewById<MaterialButton>(R.id.buttonFollow).isEnabled = true
                requireView().findViewById<AppCompatTextView>(R.id.textViewFollowersNumber).text =
                    "${state.followerCount}"
                requireView().findViewById<AppCompatTextView>(R.id.textViewFollowingNumber).text =
                    "${state.followingCount}"
                requireView().findViewById<LottieAnimationView>(R.id.progressBarFollowLoading).visibility =
                    View.GONE
                requireView().findViewById<MaterialButton>(R.id.buttonFollow)
                    .setText(R.string.fooders_hub_unfollow_button)
            }
            state is FollowersAndFollowingViewModel.FollowingStatusState.NotFollowing -> {
                requireView().findViewById<MaterialButton>(R.id.buttonFollow).isEnabled = true
                requireView().findViewById<AppCompatTextView>(R.id.textViewFollowersNumber).text =
                    "${state.followerCount}"
                requireView().findViewById<AppCompatTextView>(R.id.textViewFollowingNumber).text =
                    "${state.followingCount}"
                requireView().findViewById<LottieAnimationView>(R.id.progressBarFollowLoading).visibility =
                    View.GONE
                requireView().findViewById<MaterialButton>(R.id.buttonFollow)
                    .setText(R.string.fooders_hub_follow_button)
            }
            state is FollowersAndFollowingViewModel.FollowingStatusState.Failed -> {
                requireView().findViewById<MaterialButton>(R.id.buttonFollow).isEnabled = true
                requireView().findViewById<LottieAnimationView>(R.id.progressBarFollowLoading).visibility =
                    View.GONE
                // The failure goes to handleError; the label and counters keep their previous
                // values.
                handleError(state.failed)
            }
        }
    }

    /**
     * Maps each load state to the shimmer, the empty state and the rendering. Only Loaded calls
     * setProfile.
     */
    private fun handleProfileState(state: AsyncState<FoodersProfile>) {
        when (state) {
            is AsyncState.Init -> {
                showLoadingList(false)
                emptyStateHandler.showEmptyList(false)
            }
            is AsyncState.Loading -> {
                showLoadingList(true)
                emptyStateHandler.showEmptyList(false)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                // The empty state follows the loaded story list: zero stories shows the message,
                // one or more hides it.
                emptyStateHandler.showEmptyList(state.result.stories.isEmpty())
                setProfile(state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                // After a failure the empty or error view appears only when the grid has no items,
                // so posts from an earlier load stay visible after a failed refresh.
                emptyStateHandler.showEmptyList(
                    foodersPostsListAdapter.itemCount == 0,
                    state.failed
                )
                handleError(state.failed)
            }
        }
    }

    /**
     * Fills the header, hands the profile to the follow view model, submits the stories to the
     * grid and logs the name and story count.
     */
    private fun setProfile(foodersProfile: FoodersProfile) {
        // Stored so that onPostClicked can build the story viewer header from it.
        this.foodersProfile = foodersProfile
        // A null image URL becomes an empty string; if loading fails, the placeholder drawable is
        // set directly.
        requireView().findViewById<ImageView>(R.id.imageViewUser).load(
            true,
            foodersProfile.image ?: "",
            60,
            onFailed = {
                requireView().findViewById<ImageView>(R.id.imageViewUser)
                    .setImageResource(R.drawable.ic_user_placeholder)
            },
            placeholder = R.drawable.ic_user_placeholder
        )
        requireView().findViewById<AppCompatTextView>(R.id.textViewFoodersName).text =
            foodersProfile.name
        requireView().findViewById<AppCompatTextView>(R.id.textViewPostsNumber).text =
            "${foodersProfile.storyCount}"
        requireView().findViewById<AppCompatTextView>(R.id.textViewFollowersNumber).text =
            "${foodersProfile.followerCount}"
        requireView().findViewById<AppCompatTextView>(R.id.textViewFollowingNumber).text =
            "${foodersProfile.followingCount}"
        // The follow view model can emit a new follow state from this, which then updates the
        // button and counters through showFollowingStatus.
        followersAndFollowingViewModel.setFollowStatus(foodersProfile)
        foodersPostsListAdapter.submitList(foodersProfile.stories)

        eventLogger.logFooderProfileVisted("fooder_name","${foodersProfile.name}")
        eventLogger.logFooderProfileVisted("fooder_page_criteria","${foodersProfile.storyCount}")
        // A missing balance is shown as 0.0, formatted with the app's currency string.
        val walletBalance = foodersProfile.walletBalance ?: 0.0
        val walletAmount =
            walletBalance.toCurrency(getString(R.string.common_text_currency))
        val voucherBalance = foodersProfile.voucherBalance ?: 0.0
        val voucherAmount =
            voucherBalance.toCurrency(getString(R.string.common_text_currency))
        // Wallet and voucher lines are both built the same way: a formatted sentence with the
        // amount part highlighted.
        assignBalanceTextWithAmount(
            requireView().findViewById(R.id.textViewWalletBalance),
            getString(R.string.fooder_profile_text_wallet_balance, walletAmount),
            walletAmount
        )
        assignBalanceTextWithAmount(
            requireView().findViewById(R.id.textViewVoucherBalance),
            getString(R.string.fooder_profile_text_voucher_balance, voucherAmount),
            voucherAmount
        )
    }

    // Shows the full text with the amount part colored differently.
    private fun assignBalanceTextWithAmount(
        textView: TextView,
        fullText: String,
        amountText: String
    ) {
        // Colors only the first occurrence of amountText inside fullText, so amountText is
        // expected to appear there. For example, an amount of length 6 found at index 8 gives a
        // span from 8 to 14, and exclusive bounds keep text typed at either edge uncolored.
        val spannable = SpannableString(fullText)
        val start = spannable.toString().indexOf(amountText)
        val end = start + amountText.length
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textColor)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }

    /**
     * Shows the shimmer only while loading and the pull-to-refresh spinner is not already visible,
     * so the two indicators never appear together. For example, after a pull the spinner is on, so
     * a Loading state calls showLoading(false). Any state other than Loading hides the shimmer and
     * stops the spinner.
     */
    private fun showLoadingList(shouldShow: Boolean) {
        listLoaderHandler.showLoading(
            if (shouldShow) !requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing else false
        )
        if (!shouldShow && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPosts)
                .isRefreshing = false
        }
    }

    /**
     * Opens the story viewer for one user, built from the stored profile, with every post in the
     * list as a story. It starts at the tapped index and animates from the tapped image.
     */
    fun onPostClicked(imageView: ImageView, position: Int, stories: List<StoryDetails>) {
        eventLogger.logViewStory(
            "story_view_source",
            EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[2]
        )
        StoriesViewer.Builder(
            requireContext(),
            childFragmentManager,
            arrayListOf(
                StoryUser(
                    foodersProfile?.id ?: 0L,
                    foodersProfile?.name,
                    foodersProfile?.image,
                    stories[position].image,
                    stories = stories.map {
                        // Each StoryDetails entry is wrapped in a Story, in the same order, so the
                        // start position matches the tapped grid index.
                        Story(it)
                    })
            ),
            ShowStoriesFragment::class.java
        ).withStoryStartPosition(position)
            .withTransitionFrom(imageView)
            .show()
    }
}
