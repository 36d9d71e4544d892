/*
 * Shows a hub of fooder stories in four carousels: the user's own row, fooders they follow, new
 * fooders, and fooders in their zone. Each carousel gets paging data from
 * FoodersHubStoriesViewModel, plus a separate state stream that drives its shimmer loader, its
 * section title and a shared empty message. The own-stories stream also controls reloading: when
 * the user it carries changes, all four adapters refresh. Tapping a story opens StoriesViewer and
 * reports each story shown to the view model as seen. An end-edge drawer, filled from
 * userLiveData, offers navigation, a language switch and logout, and back presses close it before
 * anything else.
 */
package com.midarex.foodak2020.ui.foodershub

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.currentNavigationFragment
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.card.CardsActivity
import com.midarex.foodak2020.ui.contactus.ContactUsActivity
import com.midarex.foodak2020.ui.favourite.FavouritesActivity
import com.midarex.foodak2020.ui.foodershub.allfooders.AllFoodersActivity
import com.midarex.foodak2020.ui.foodershub.dialog.PostViewStoryDialog
import com.midarex.foodak2020.ui.foodershub.stories.FoodersHubStoriesViewModel
import com.midarex.foodak2020.ui.foodershub.stories.FoodersStoriesState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesListAdapter
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.notifications.NotificationsActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.settings.SettingsActivity
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.ui.user.guest.GuestUserActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.ui.wallet.WalletActivity
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import kotlinx.android.synthetic.main.activity_fooders_hub.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * The layout is passed to BaseActivity, which also supplies setToolbar and userViewModel used
 * below.
 */
class FoodersHubActivity : BaseActivity(R.layout.activity_fooders_hub) {

    companion object {
        /**
         * Intent extra key; nothing else in this class reads or writes it.
         */
        const val FOODERID = "fooderId"
    }

    private val storiesViewModel: FoodersHubStoriesViewModel by viewModel()
    /**
     * This adapter takes both the story-tap and add-post callbacks. The three adapters below take
     * only the story callback. Each adapter is given its own entry of the story-view source array,
     * and onStoryClicked logs whatever source string it receives.
     */
    private val storiesListAdapter =
        StoriesListAdapter(::onStoryClicked, ::onAddPostClicked, source = EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[8])
    private val storiesOfFollowingListAdapter =
        StoriesWithProfileListAdapter(::onStoryClicked, source = EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[5])
    private val newFoodersStoriesListAdapter =
        StoriesWithProfileListAdapter(::onStoryClicked, source = EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[6])
    private val storiesZoneListAdapter =
        StoriesWithProfileListAdapter(::onStoryClicked, source = EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[7])
    /**
     * Last user seen on myStoriesLiveData. It starts null, so the first emission with a non-null
     * user triggers a refresh of every list. Later emissions refresh only when the user is no
     * longer equal to this one.
     */
    private var currentUser: User? = null

    /**
     * Opens the viewer on the tapped group, at its first story whose viewed flag is not true, so a
     * null storyDetails or null viewed counts as unseen. Example: viewed flags [true, true, false]
     * give index 2, and the viewer starts on the third story.
     */
    internal fun onStoryClicked(view: ImageView, position: Int, storyGroups: ArrayList<StoryUser>, source: String) {
        // Start from the first story that hasn't been viewed yet.
        var storyPosition =
            storyGroups[position].stories.indexOfFirst { story -> story.storyDetails?.viewed != true }
        // When every story is already viewed, indexOfFirst returns -1, so playback restarts from
        // the first story instead.
        if (storyPosition < 0) {
            storyPosition = 0
        }
        eventLogger.logViewStory("story_view_source", source)
        // The whole list of groups is handed over, so the user can swipe on into neighbouring
        // groups, starting at the tapped one.
        StoriesViewer.Builder(
            this,
            supportFragmentManager,
            storyGroups,
            ShowStoriesFragment::class.java
        )
            .withStoryStartPosition(storyPosition)
            .withGroupStartPosition(position)
            .withStoryChangeListener(object : OnStoryChangeListener {
                // Each story that becomes visible is marked seen with its owner's id. A story
                // without details is sent with id 0L.
                override fun onStoryPositionChange(
                    groupPosition: Int,
                    storyInsideGroupPosition: Int
                ) {
                    val storyId =
                        storyGroups[groupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId
                            ?: 0L
                    val userId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(userId, storyId)
                }

                // When a group ends, only the user id is sent, with no story id.
                override fun onStoryGroupFinished(groupPosition: Int) {
                    val userId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(userId)
                }

                // Going back to an earlier group changes nothing in the seen state.
                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {}
            })
            .withTransitionFrom(view)
            .show()
    }

    /**
     * A null group means the user has no stories yet, so the add-post flow opens directly.
     * Otherwise a dialog offers two actions: add a post, or view the user's own single group. That
     * viewer has no change listener, so watching it marks nothing as seen.
     */
    internal fun onAddPostClicked(view: ImageView, position: Int, storyGroup: StoryUser?) {
        if (storyGroup == null) {
            // OrdersListActivity is opened with add_post set, the same way in both branches.
            startActivity(Intent(this, OrdersListActivity::class.java).apply {
                putExtra("add_post", true)
            })
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            PostViewStoryDialog(this, {
                startActivity(Intent(this, OrdersListActivity::class.java).apply {
                    putExtra("add_post", true)
                })
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }, {
                eventLogger.logViewStory(
                    "story_view_source",
                    EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[1]
                )
                // The viewer starts at its default positions, since no start positions are given.
                StoriesViewer.Builder(
                    this,
                    supportFragmentManager,
                    arrayListOf(storyGroup),
                    ShowStoriesFragment::class.java
                )
                    .withTransitionFrom(view)
                    .show()
            })
        }
    }

    /**
     * The own-stories observer is registered before getMyStories is called, so the result cannot
     * arrive unobserved. That observer, not this method, triggers the first refresh of the lists.
     */
    override fun setupViews() {
        eventLogger.logPageViewed("template_viewed",
        EventLogger.EVENT_PAGED_VIEWED_PROPERTY_TEMPLATE_VIEWED_VALUES[2])
        setToolbar(findViewById(R.id.toolbar), true)

        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.fooders_hub_title)

        storiesViewModel.myStoriesLiveData.observe(this) {
            // The own row's state always goes to storiesListAdapter. The user comparison below
            // decides whether all lists reload.
            storiesListAdapter.setMyStoriesState(it)

            // Uses equals on User, so an equal user emitted again does not reload the lists.
            if (currentUser != it.user) {
                currentUser = it.user
                performApiCalls()
            }
        }
        storiesViewModel.getMyStories()

        swipeRefreshLayoutMain.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        // Pull-to-refresh reloads the own stories and refreshes all four adapters.
        swipeRefreshLayoutMain.setOnRefreshListener {
           storiesViewModel.getMyStories()

            performApiCalls()
            // The spinner is cleared straight away; progress is shown by the per-section shimmers
            // driven by the state handlers.
            swipeRefreshLayoutMain.isRefreshing = false
        }

        // Paging data is submitted with the activity lifecycle, so each adapter's loading stops
        // along with the activity.
        storiesViewModel.getStoriesPagingLiveData().observe(this) {
            storiesListAdapter.submitData(lifecycle, it)
        }

        storiesViewModel.getStoriesOfFoodersImFollowingLiveData().observe(this) {
            storiesOfFollowingListAdapter.submitData(lifecycle, it)
        }

        storiesViewModel.getStoriesOfNewFoodersLiveData().observe(this) {
            newFoodersStoriesListAdapter.submitData(lifecycle, it)
        }

        storiesViewModel.getStoriesOfFoodersInMyZoneLiveData().observe(this) {
            storiesZoneListAdapter.submitData(lifecycle, it)
        }

        // State arrives wrapped for EventObserver, and each handler receives the unwrapped
        // FoodersStoriesState. The four handlers below all feed the shared showEmpty.
        storiesViewModel.getStoriesOfFoodersStateLiveData().observe(this, EventObserver {
            handleStoriesOfFoodersState(it)
        })

        storiesViewModel.getStoriesOfFoodersImFollowingStateLiveData().observe(this, EventObserver {
            handleStoriesOfFoodersImFollowingState(it)
        })

        storiesViewModel.getStoriesOfNewFoodersStateLiveData().observe(this, EventObserver {
            handleStoriesOfNewFoodersState(it)
        })

        storiesViewModel.getStoriesOfFoodersInMyZoneStateLiveData().observe(this, EventObserver {
            handleStoriesOfFoodersInMyZoneState(it)
        })

        // Adapters are attached only after their observers are registered.
        recyclerViewStories.adapter = storiesListAdapter
        recyclerViewFoodersFollowingStories.adapter = storiesOfFollowingListAdapter
        recyclerViewNewFoodersStories.adapter = newFoodersStoriesListAdapter
        recyclerViewNewFoodersInMyZone.adapter = storiesZoneListAdapter

        // The search field is used as a launcher: gaining focus opens AllFoodersActivity instead
        // of accepting typing here.
        editTextSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                startActivity(
                    Intent(
                        this,
                        AllFoodersActivity::class.java
                    )
                )
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        // return_to_page is passed to the login screen.
        buttonLogin.setOnClickListener {
            startActivity(
                Intent(this, FooderUserActivity::class.java)
                    .apply {
                        putExtra("return_to_page", true)
                    })
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        setUpSideBarViews()
    }

    override fun onResume() {
        super.onResume()
        // Turning focusable off clears the search field's focus after returning from the search
        // screen. Turning focus-in-touch back on lets the next tap focus it again and fire the
        // listener above.
        editTextSearch.isFocusable = false
        editTextSearch.isFocusableInTouchMode = true
    }

    /**
     * Only asks each paging adapter to reload; the state streams then report loading and loaded
     * again.
     */
    private fun performApiCalls() {
        storiesListAdapter.refresh()
        storiesOfFollowingListAdapter.refresh()
        storiesZoneListAdapter.refresh()
        newFoodersStoriesListAdapter.refresh()
    }

    /**
     * Handles the top stories row. Loaded carries a Boolean that is true when that list is empty.
     */
    private fun handleStoriesOfFoodersState(storiesOfFoodersState: FoodersStoriesState) {
        when (storiesOfFoodersState.state) {
            is AsyncState.Init, is AsyncState.Loading -> {
                constraintLayoutNotFooder.visibility = View.GONE
                recyclerViewStories.visibility = View.VISIBLE
                showEmpty(false)
                // Loading hides the not-a-fooder panel and brings the list back, in case an
                // earlier failure had swapped them.
                listLoaderHandler.showLoading(true, shimmerLayoutStories)
            }
            is AsyncState.Loaded -> {
                val isEmpty = storiesOfFoodersState.state.result
                showEmpty(isEmpty)
                constraintLayoutNotFooder.visibility = View.GONE
                recyclerViewStories.visibility = View.VISIBLE
                listLoaderHandler.showLoading(false, shimmerLayoutStories)
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false, shimmerLayoutStories)
                // The not-fooder case is recognised only by the failure message containing "not a
                // fooder", ignoring case. A null message counts as false.
                val isNotFooder =
                    storiesOfFoodersState.state.failed.message?.toLowerCase(
                        Locale.getDefault()
                    )?.contains("not a fooder") ?: false

                // Any other failure just stops the shimmer and leaves the list and panel as they
                // were.
                if (isNotFooder) {
                    constraintLayoutNotFooder.visibility = View.VISIBLE
                    recyclerViewStories.visibility = View.GONE
                }
            }
        }
    }

    // Show empty message if all lists are empty.
    private fun showEmpty(shouldShow: Boolean) {
        // Message text depends on isUserFooder, which loadUserDetails sets. Until the user loads,
        // the unregistered message is used.
        emptyStateHandler.setEmptyStateIcons(
            if(isUserFooder) R.string.fooders_hub_empty_state_message_registered
            else R.string.fooders_hub_empty_state_message,
            R.drawable.ic_empty_fooders_hub
        )
        // The empty message shows only if the caller's own list is empty and the other three
        // sections have finished loading and are all empty. The top stories adapter and its
        // shimmer are not checked. Example: following loads empty while the zone shimmer is still
        // visible, so nothing shows; once the zone loads empty, its handler's call can show it.
        emptyStateHandler.showEmptyList(
            shouldShow && shimmerLayoutFoodersFollowing.visibility != View.VISIBLE &&
                    shimmerLayoutFoodersInMyZone.visibility != View.VISIBLE &&
                    shimmerLayoutNewFoodersStories.visibility != View.VISIBLE &&
                    newFoodersStoriesListAdapter.isEmpty() &&
                    storiesOfFollowingListAdapter.isEmpty() &&
                    storiesZoneListAdapter.isEmpty()
        )
    }

    /**
     * Handles the following row. Its title is hidden when the list is empty or the load failed.
     */
    private fun handleStoriesOfFoodersImFollowingState(storiesOfFoodersIamFollowingState: FoodersStoriesState) {
        when (storiesOfFoodersIamFollowingState.state) {
            is AsyncState.Init, is AsyncState.Loading -> {
                showEmpty(false)
                listLoaderHandler.showLoading(true, shimmerLayoutFoodersFollowing)
            }
            is AsyncState.Loaded -> {
                val isEmpty =
                    storiesOfFoodersIamFollowingState.state.result
                showEmpty(isEmpty)
                listLoaderHandler.showLoading(false, shimmerLayoutFoodersFollowing)
                // The title shows only when there is at least one story to put under it.
                textViewFoodersFollowing.visibility = if (isEmpty) View.GONE else View.VISIBLE
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false, shimmerLayoutFoodersFollowing)
                textViewFoodersFollowing.visibility = View.GONE
            }
        }
    }

    /**
     * Handles the zone row, with the same title rules as the following row.
     */
    private fun handleStoriesOfFoodersInMyZoneState(storiesOfFoodersInMyZoneState: FoodersStoriesState) {
        when (storiesOfFoodersInMyZoneState.state) {
            is AsyncState.Init, is AsyncState.Loading -> {
                showEmpty(false)
                listLoaderHandler.showLoading(true, shimmerLayoutFoodersInMyZone)
            }
            is AsyncState.Loaded -> {
                // The shimmer is hidden before showEmpty runs, so this section's own shimmer does
                // not block the empty message.
                listLoaderHandler.showLoading(false, shimmerLayoutFoodersInMyZone)
                val isEmpty =
                    storiesOfFoodersInMyZoneState.state.result
                showEmpty(isEmpty)
                textViewFoodersInMyZone.visibility = if (isEmpty) View.GONE else View.VISIBLE
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false, shimmerLayoutFoodersInMyZone)
                textViewFoodersInMyZone.visibility = View.GONE
            }
        }
    }

    /**
     * Handles the new fooders row, with the same title rules.
     */
    private fun handleStoriesOfNewFoodersState(storiesOfNewFoodersState: FoodersStoriesState) {
        when (storiesOfNewFoodersState.state) {
            is AsyncState.Init, is AsyncState.Loading -> {
                listLoaderHandler.showLoading(true, shimmerLayoutNewFoodersStories)
                showEmpty(false)
            }
            is AsyncState.Loaded -> {
                // As in the zone handler, the shimmer is hidden first so showEmpty sees this
                // section as finished.
                listLoaderHandler.showLoading(false, shimmerLayoutNewFoodersStories)
                val isEmpty =
                    storiesOfNewFoodersState.state.result
                showEmpty(isEmpty)
                textViewNewFooders.visibility = if (isEmpty) View.GONE else View.VISIBLE
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false, shimmerLayoutNewFoodersStories)
                textViewNewFooders.visibility = View.GONE
            }
        }
    }

    /**
     * Lazy, so the empty-state text view is looked up on first use, after the layout exists. The
     * message given here is later replaced by showEmpty on each call.
     */
    private val emptyStateHandler: EmptyStateHandler by lazy {
        EmptyStateHandler(
            R.string.fooders_hub_empty_state_message,
            R.drawable.ic_empty_fooders_hub,
            textViewEmptyState
        )
    }
    /**
     * Holds all four shimmer layouts. showLoading toggles the one it is given.
     */
    private val listLoaderHandler: ListLoaderHandler by lazy {
        ListLoaderHandler(
            arrayListOf(
                shimmerLayoutStories,
                shimmerLayoutFoodersFollowing,
                shimmerLayoutFoodersInMyZone,
                shimmerLayoutNewFoodersStories
            )
        )
    }
    private val eventLogger: EventLogger by inject()
    /**
     * Set from the drawer's user data and read by showEmpty.
     */
    private var isUserFooder = false

    /**
     * Wires the drawer. Most links log a side-navigation event and then open their screen with a
     * fade.
     */
    private fun setUpSideBarViews() {
        // Null users are skipped, so the drawer keeps the last non-null user's details.
        userViewModel.userLiveData.observe(this) { user ->
            if(user == null) return@observe
            loadUserDetails(user)
        }
        // Language buttons are set once from the stored language.
        setLanguageButtons(userViewModel.getLanguage())
        // Starts a fresh FoodersHubActivity on top of this one.
        textViewFoodersHub.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[1])
            startActivity(Intent(this, FoodersHubActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewAddresses.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[5])
            startActivity(Intent(this, AddressesActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewFavorites.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[2])
            startActivity(Intent(this, FavouritesActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewContactUs.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[7])
            startActivity(Intent(this, ContactUsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewSettings.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[8])
            startActivity(Intent(this, SettingsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewHistory.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[3])
            startActivity(Intent(this, OrdersListActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewNotifications.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[6])
            startActivity(Intent(this, NotificationsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewCards.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[4])
            startActivity(Intent(this, CardsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Wallet and voucher links open their screens without logging a navigation event.
        textViewWallet.setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        textViewVoucher.setOnClickListener {
            startActivity(Intent(this, VoucherActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Back press order: close the drawer, then offer the press to the current navigation fragment,
     * then the default behaviour.
     */
    override fun onBackPressed() {
        // Closing the drawer consumes the press. It does not reach the fragment check or super.
        if(drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers()
            return
        }
        // If navigation fragment is found, then check if it handle the back presses or not.
        val navigationFragment = supportFragmentManager.currentNavigationFragment
        // The press is skipped only when the fragment opts in through enableBackClickOverride and
        // its onBackPressed returns true. A null fragment falls through to super.
        val shouldSkipBackPress =
            (navigationFragment?.enableBackClickOverride == true && navigationFragment.onBackPressed())
        if(!shouldSkipBackPress) super.onBackPressed()
    }

    /**
     * Any language other than "ar" highlights English. Both click handlers capture the language at
     * setup, log the choice every time, and save only when it differs.
     */
    private fun setLanguageButtons(language: String) {
        changeButtonSelection(buttonArabic, language == "ar")
        changeButtonSelection(buttonEnglish, language != "ar")

        buttonEnglish.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[9])
            logUserProfileEvent("en")
            if (language != "en")
                ResourceProvider(this).saveLanguage("en", true)
        }
        buttonArabic.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[10])
            logUserProfileEvent("ar")
            if (language != "ar")
                ResourceProvider(this).saveLanguage("ar", true)
        }
    }

    /**
     * Selected buttons get white text on accent, unselected get black on white.
     */
    private fun changeButtonSelection(button: MaterialButton, selected: Boolean) {
        button.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.white else R.color.black
            )
        )

        button.backgroundTintList = ContextCompat.getColorStateList(
            this,
            if (selected) R.color.colorAccent else R.color.white
        )

        // The stroke is set only when unselected, so a selected button keeps whatever stroke it
        // already had.
        if (!selected)
            button.strokeColor = ContextCompat.getColorStateList(
                this,
                R.color.grey
            )

        // The ripple uses the opposite colour to the background, so it stays visible on either
        // state.
        button.rippleColor = ContextCompat.getColorStateList(
            this,
            if (selected) R.color.white else R.color.colorAccent
        )
    }

    private fun logUserProfileEvent(language: String) {
        eventLogger.updateUserLanguage(language)
    }

    // Drawer views
    private fun loadUserDetails(user: User) {
        // Only affects the empty message on the next showEmpty call; it does not redraw the
        // message now.
        isUserFooder = user.fooder
        // Show header
        viewHeader.visibility =
            if (user.guest && !user.fooder) View.GONE else View.VISIBLE
        // Load avatar
        imageViewUserDrawer.visibility =
            if (user.guest) View.GONE else View.VISIBLE
        // A null image becomes an empty string. The placeholder covers both loading and failure.
        imageViewUserDrawer.load(
            true,
            user.image ?: "", 60,
            onFailed = {
                imageViewUserDrawer.setImageResource(R.drawable.ic_user_placeholder)
            },
            placeholder = R.drawable.ic_user_placeholder
        )

        // Logout is offered only to fooders.
        buttonLogout.visibility =
            if (user.fooder) View.VISIBLE else View.GONE
        textViewUserName.text = user.nickname
        // Fooders open their profile. Everyone else opens GuestUserActivity for a result with
        // request code 22 and the update-profile request extra.
        viewHeader.setOnClickListener {
            eventLogger.logSideNavigation(EventLogger.EVENT_SIDE_NAVIGATION_VALUES[0])
            if (user.fooder) {
                startActivity(
                    Intent(this, FooderProfileActivity::class.java)
                )
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            } else {
                startActivityForResult(
                    Intent(this, GuestUserActivity::class.java)
                        .apply {
                            putExtra(GuestUserActivity.REQUEST_CODE, GuestUserActivity.UPDATE_PROFILE_CODE)
                        },
                    22
                )
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
        // Logout asks for confirmation first. The action stops user and location observers before
        // clearing data, so the drawer does not react to the cleared user.
        buttonLogout.setOnClickListener {
            val message = getString(R.string.home_logout_message)
            val positiveMessage = getString(R.string.home_menu_button_logout)
            MessageDialog(this, message = message,
                confirmButtonText = positiveMessage, enableCancel = true,
                action = {
                    // Remove observers first.
                    userViewModel.userLiveData.removeObservers(this)
                    userViewModel.currentLocationLiveData.removeObservers(this)
                    // Then clear the data and subscriptions.
                    userViewModel.clearUserData {
                        // finishAffinity closes this task's activities, and then the splash screen
                        // starts from scratch once clearUserData calls back.
                        finishAffinity()
                        startActivity(Intent(this, SplashActivity::class.java))
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                })
        }
    }

    // Override this to handle menu button after inflating it
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_home, menu)
        // Returning true displays the inflated menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // The menu button opens the drawer on the same END edge that onBackPressed checks.
            R.id.action_menu -> {
                drawerLayout.openDrawer(GravityCompat.END)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
