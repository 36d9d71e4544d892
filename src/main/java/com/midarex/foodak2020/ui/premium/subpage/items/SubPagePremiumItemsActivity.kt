/*
 * Shows a premium sub-page for the PremiumAppetite passed in the intent. The page has a collapsing
 * banner header, a search box and a controller-driven list that mixes a paged stories row with
 * sub-page items. setupViews draws the window under the status bar and pads the toolbars to match.
 * It then subscribes to the landing-page states and the stories paging LiveData, configures both
 * view models with the same appetite id and sponsored flag, and fetches. Each fetch refreshes the
 * stories adapter and asks the landing view model for items filtered by the current search text.
 * Emitted states feed the controller, and failed states go to handleError.
 */
package com.midarex.foodak2020.ui.premium.subpage.items

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.models.premium.PremiumLandingPageType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.premium.PremiumLandingPageViewModel
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.viewmodels.StoriesMainViewModel
import kotlinx.android.synthetic.main.activity_premium_sub_page.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class SubPagePremiumItemsActivity : BaseActivity(R.layout.activity_premium_sub_page) {
    private val landingPageViewModel: PremiumLandingPageViewModel by viewModel()
    /**
     * Must be declared before subPageController, because property initializers run in order and
     * the controller is built with this adapter.
     */
    private val storiesAdapter : StoriesWithProfileListAdapter =
        StoriesWithProfileListAdapter(
            ::onStoryClick,
            EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[3]
        )

    internal val storiesViewModel: StoriesMainViewModel by viewModel()
    /**
     * A tapped item opens brand details, using the item converted to a brand plus its id and
     * branchId.
     */
    private val subPageController: PremiumItemsSubPageController =
        PremiumItemsSubPageController(storiesAdapter) { subPageItem ->
            launchBrandDetailsActivity(subPageItem.toBrandObject(), subPageItem.id, subPageItem.branchId, true)
        }
    private val eventLogger : EventLogger by inject()

    override fun setupViews() {
        // Together with the transparent colour and layout flags below, this lets the banner draw
        // behind the status bar, which is why the toolbars get extra height and padding.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        setUpToolbarHeights()
        setUpCollapsingToolbar()

        // Throws if the activity was started without a PremiumAppetite under DATA.
        val premiumAppetite: PremiumAppetite = intent.getParcelableExtra(DATA)!!
        setImageAndToolbarTitle(premiumAppetite.name, premiumAppetite.imageWithoutText)

        // Null emissions are ignored; otherwise the controller gets the new data before any
        // failure is reported.
        landingPageViewModel.landingPageStatesLiveData.observe(this, Observer {
            it?.let {
                subPageController.setData(it)
                handleStates(it)
            }
        })
        // True only for the five retail landing-page types; a null landingPage yields null, which
        // is not in the list, so the flag is false.
        var shouldFetchSponsoredStories = premiumAppetite.landingPage?.type in listOf(
            PremiumLandingPageType.RETAIL_STORIES,
            PremiumLandingPageType.RETAIL_APPETITE_LIST,
            PremiumLandingPageType.RETAIL_BY_COUNTRY_LIST,
            PremiumLandingPageType.RETAIL_VIDEO_SPOTLIGHTS,
            PremiumLandingPageType.RETAIL_CASHBACK
        )
        landingPageViewModel.setItemsQueryBody(
            premiumAppetite.id,
            shouldFetchSponsoredStories
        )

        // Uses the same sponsored flag and appetite id as the items query, so both lists are
        // configured for this appetite.
        storiesViewModel.setQueryBody(
            null,
            null,
            true,
            shouldFetchSponsoredStories,
            null,
            appetiteId = premiumAppetite.id
        )

        // adding stories to the listing
        storiesViewModel.storiesPagingLiveData.observe(this, androidx.lifecycle.Observer {
            // submitData needs the lifecycle so paging stops when the activity is destroyed.
            storiesAdapter.submitData(
                lifecycle,
                it
            )
            // Rebuilds the controller's models so the stories row reflects the newly submitted
            // page.
            subPageController.requestModelBuild()
        })

        setupRecyclerViewAndSearchBar()

        fetchData()
    }

    /**
     * Called on start and on pull-to-refresh; items are reloaded with whatever search text is
     * present, so a refresh keeps the filter.
     */
    private fun fetchData() {
        storiesAdapter.refresh()
        getSubItemsListing()
    }

    /**
     * Without an image the banner keeps its layout default and gets no click listener.
     */
    private fun setImageAndToolbarTitle(name: String?, image: String? = null){
        textViewToolbarTitle.text = name

        image?.let { imageLink ->
            imageViewBanner.load(
                true,
                imageUrl = imageLink,
                onFailed = {
                    imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery)
                },
                placeholder = R.drawable.ic_placeholder_brand_gallery
            )

            // Opens the single banner URL as a one-element fullscreen gallery.
            imageViewBanner.setOnClickListener {
                imageViewBanner.setFullscreenExpand(arrayListOf(imageLink))
            }
        }
    }

    /**
     * Adds the status bar height to each toolbar's height and top padding. For example, a 56px
     * toolbar with a 24px status bar becomes 80px with its content pushed 24px down. Start, end
     * and bottom padding are reset to 0.
     */
    private fun setUpToolbarHeights() {
        toolbarDetails.layoutParams = toolbarDetails.layoutParams.apply {
            height += getStatusBarHeight()
        }

        toolbar.layoutParams = toolbar.layoutParams.apply {
            height += getStatusBarHeight()
        }

        toolbar.setPaddingRelative(0, toolbar.paddingTop + getStatusBarHeight(), 0, 0)
        toolbarDetails.setPaddingRelative(0, toolbarDetails.paddingTop + getStatusBarHeight(), 0, 0)
    }

    private fun setUpCollapsingToolbar() {
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { it, offset ->
            val alphaMultiplier = offset.toFloat() / it.totalScrollRange
            val percentage = abs(alphaMultiplier)
            // Pull-to-refresh is allowed only when the app bar is fully expanded, so the two
            // gestures don't compete.
            swipeRefreshLayout.isEnabled = percentage == 0f

            // Title starts 16dp from the start and moves up to 48dp further as the toolbar collapses
            val initialMargin = 16.px()
            val movingMultiplier = 48.px()

            val lp = textViewToolbarTitle.layoutParams as ConstraintLayout.LayoutParams

            // The title slides during the first half of the collapse. At 0.25 the margin is 16dp +
            // 48dp × 0.5 = 40dp (in px). From 0.5 onward it stays at 64dp.
            if (percentage <= 0.5f) {
                val modifiedMargin = (movingMultiplier * (2 * percentage)).toInt()
                lp.marginStart = initialMargin + (modifiedMargin)
            } else {
                lp.marginStart = initialMargin + movingMultiplier
            }

            // Reassigning the params makes the view lay out again with the new margin.
            textViewToolbarTitle.layoutParams = lp
        })

        setToolbar(toolbar, true)
    }

    /**
     * Looks up the platform's status bar dimension and returns 0 when it is not found, which
     * leaves the toolbars unchanged.
     */
    private fun getStatusBarHeight(): Int {
        val identifier = resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        return if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
    }

    private fun setupRecyclerViewAndSearchBar() {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))

        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is hidden right away, so it does not show loading progress.
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }

        // === RecyclerView related logic ===
        val mngr = LinearLayoutManager(this)

        // When rows are inserted at position 0, such as after a new search, the list jumps to the
        // top so the first results are visible.
        val mAdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if(positionStart == 0) {
                    mngr.scrollToPosition(0)
                }
            }
        }

        subPageController.adapter.registerAdapterDataObserver(mAdapterDataObserver)

        recyclerView.layoutManager = mngr
        recyclerView.setController(subPageController)

        // Only the keyboard's search action with non-empty text runs a query. Any other case
        // returns false so default handling applies; an empty query is reached only through the
        // clear button.
        editTextSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editTextSearch.text.toString().isNotEmpty()) {
                    getSubItemsListing()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Shows the clear button while there is text and hides it when the text is empty.
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (editTextSearch.text.toString().isNotEmpty()) {
                    imageViewClear.visibility = View.VISIBLE
                } else {
                    imageViewClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used here
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not used here
            }
        })

        imageViewClear.setOnClickListener {
            // Emptying the text also hides the clear button through the watcher; the reload then
            // uses an empty, unfiltered query.
            editTextSearch.setText("")
            getSubItemsListing()
        }
    }

    /**
     * Every request hides the keyboard and drops focus from the search box.
     */
    private fun getSubItemsListing() {
        val query = editTextSearch.text.toString()

        landingPageViewModel.getSubItemsListing(query)

        clearSearchKeyboardFocus()
    }

    private fun clearSearchKeyboardFocus() {
        KeyboardUtils.hideKeyboard(this)
        // Dropping focusability clears the current focus. Re-enabling focus in touch mode makes
        // the field focusable again, so a later tap still edits it.
        editTextSearch.isFocusable = false
        editTextSearch.isFocusableInTouchMode = true
    }

    private fun handleStates(pagesStates: PremiumPagesStates) {
        handleBrandsState(pagesStates.subPageItemsEmptyState)
    }

    /**
     * Only failures are handled here; other states reach the screen through the controller's data.
     */
    private fun handleBrandsState(brandsState: SubItemsEmptyState?) {
        brandsState?.apply {
            val state = this.state
            if (state is AsyncState.Failed) {
                handleError(state.failed, state.action)
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which the PremiumAppetite must be passed.
         */
        const val DATA = "data"
    }

    internal fun onStoryClick(
        view: ImageView,
        position: Int,
        stories: ArrayList<StoryUser>,
        storyTapSource: String
    ) {
        this@SubPagePremiumItemsActivity.eventLogger.logViewStory(
            "story_view_source",
            storyTapSource
        )
        // Starts at the first story in the tapped group whose details are not marked viewed; null
        // details count as unviewed. If all are viewed or the group is empty, the index is -1 and
        // the viewer starts at 0.
        val index = stories[position].stories.indexOfFirst {
            it.storyDetails?.viewed != true
        }

        StoriesViewer.Builder(
            this,
            supportFragmentManager,
            stories,
            ShowStoriesFragment::class.java
        )
            .withStoryStartPosition(if (index >= 0) index else 0)
            .withGroupStartPosition(position)
            .withStoryChangeListener(
                object : OnStoryChangeListener {
                    // Returning to a previous group marks nothing as seen.
                    override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
                    }

                    override fun onStoryPositionChange(
                        storyGroupPosition: Int,
                        storyInsideGroupPosition: Int
                    ) {
                        // A story without details or id is reported with parent id 0L.
                        val parentId =
                            stories[storyGroupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId
                                ?: 0L

                        val id = stories[storyGroupPosition].id

                        // Each story the viewer moves to is reported as seen, with its group id
                        // and story id.
                        this@SubPagePremiumItemsActivity.storiesViewModel.setStoryAsSeen(id, parentId)
                    }

                    override fun onStoryGroupFinished(storyGroupPosition: Int) {
                        val id = stories[storyGroupPosition].id

                        // When a group ends, the whole group is reported as seen, without a story
                        // id.
                        this@SubPagePremiumItemsActivity.storiesViewModel.setStoryAsSeen(id)
                    }
                }
            )
            .withTransitionFrom(view)
            .show()
    }
}
