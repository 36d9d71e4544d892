/*
 * Shows one premium brand's sub page: a collapsing toolbar with the brand banner and title, a
 * stories row, and a two-column grid of brands with a search box. setupViews reads the brand from
 * the DATA extra and sets both view models' query bodies from its id and landing page type.
 * fetchData runs only after that, at setup and on swipe refresh. Landing page states flow from
 * landingPageViewModel into the controller and the error handler. Paged stories flow from
 * storiesViewModel into storiesAdapter, and each emission asks the controller to rebuild. Tapping
 * a brand opens its details, and tapping a story opens the story viewer, which reports seen
 * stories back to storiesViewModel.
 */
package com.midarex.foodak2020.ui.premium.subpage.brand

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.premium.PremiumByCountryBrand
import com.midarex.foodak2020.models.premium.PremiumLandingPageType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.premium.PremiumLandingPageViewModel
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.viewmodels.StoriesMainViewModel
import kotlinx.android.synthetic.main.activity_premium_sub_page.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class SubPagePremiumBrandActivity :
    BaseActivity(R.layout.activity_premium_sub_page) {

    /**
     * Its landingPageStatesLiveData drives both the controller's models and error handling, and
     * getBrandsListing is called on it with the current search text.
     */
    private val landingPageViewModel: PremiumLandingPageViewModel by viewModel()
    /**
     * The same instance is handed to the controller below and fed by storiesPagingLiveData; its
     * taps go to onStoryClick.
     */
    private val storiesAdapter = StoriesWithProfileListAdapter(::onStoryClick, EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[3])
    internal val storiesViewModel: StoriesMainViewModel by viewModel()
    /**
     * The click lambda ignores its second argument and logs the brand with empty strings for a
     * null name or cuisine. eventLogger is declared later but injected lazily, so it is only
     * resolved when a brand is tapped.
     */
    private val premiumLandingPageController =
        PremiumBrandsSubPageController(storiesAdapter) { brand, _ ->
            eventLogger.logRestaurantViewed(
                brand.name.orEmpty(),
                brand.cuisineName.orEmpty(),
                EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[3]
            )
            launchBrandDetailsActivity(brand, isPremium = true)
        }

    private val eventLogger: EventLogger by inject()

    override fun setupViews() {
        // Draw the content behind a transparent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // This flag is needed for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // These flags lay content out under the status bar, which is why setUpToolbarHeights grows
        // the toolbars by the status bar height.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setUpToolbarHeights()
        setUpCollapsingToolbar()
        // Throws if the launching intent did not put a PremiumByCountryBrand under DATA.
        val selectedBrand = intent.getParcelableExtra<PremiumByCountryBrand>(DATA)!!
        setImageAndToolbarTitle(
            title = selectedBrand.name,
            image = selectedBrand.imageWithoutText
        )
        // Null emissions are skipped. Each state goes to the controller before handleStates checks
        // it for a brand listing failure.
        landingPageViewModel.landingPageStatesLiveData.observe(this) { states ->
            if (states == null) return@observe
            premiumLandingPageController.setData(states)
            handleStates(states)
        }

        // Retail only for these retail types; a brand with no landing page gets false.
        val isLandingPagePagingEnabled = when (selectedBrand.landingPage?.type) {
            PremiumLandingPageType.RETAIL_CASHBACK,
            PremiumLandingPageType.RETAIL_APPETITE_LIST,
            PremiumLandingPageType.RETAIL_VIDEO_SPOTLIGHTS,
            PremiumLandingPageType.RETAIL_BY_COUNTRY_LIST,
            PremiumLandingPageType.RETAIL_STORIES -> true
            else -> false
        }

        // Both view models get the same brand id and retail flag, so the grid and the stories row
        // query the same brand.
        landingPageViewModel.setQueryBody(FilterType.PREMIUM, selectedBrand.id, isRetail = isLandingPagePagingEnabled)

        storiesViewModel.setQueryBody(FilterType.PREMIUM, selectedBrand.id, isRetail = isLandingPagePagingEnabled)
        // Each paging emission is submitted with the activity lifecycle. A model rebuild follows
        // so the controller picks up the new stories.
        storiesViewModel.storiesPagingLiveData.observe(this) {
            storiesAdapter.submitData(lifecycle, it)
            premiumLandingPageController.requestModelBuild()
        }

        setupRecyclerViewAndSearchBar()
        fetchData()
    }

    /**
     * Refreshes the stories paging and reloads brands using whatever text is currently in the
     * search box.
     */
    private fun fetchData() {
        storiesAdapter.refresh()
        getBrandListing()
    }

    /**
     * The title is always set, even to null. The banner and its tap-to-expand are only wired when
     * an image exists, and a failed load falls back to the placeholder.
     */
    private fun setImageAndToolbarTitle(title: String?, image: String? = null) {
        textViewToolbarTitle.text = title
        if (image == null) {
            return
        }
        imageViewBanner.load(
            true,
            image,
            null,
            onFailed = {
                imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery)
            },
            placeholder = R.drawable.ic_placeholder_brand_gallery,
        )
        imageViewBanner.setOnClickListener {
            imageViewBanner.setFullscreenExpand(
                arrayListOf(image)
            )
        }
    }

    /**
     * Adds the status bar height to each toolbar's height and top padding, so its content starts
     * below the status bar. Start, end and bottom padding are reset to 0. Example: a 56 px toolbar
     * with 0 top padding and a 24 px status bar becomes 80 px tall with 24 px top padding.
     */
    private fun setUpToolbarHeights() {
        val toolbarDetailsParams = toolbarDetails.layoutParams
        toolbarDetailsParams.height += getStatusBarHeight()
        toolbarDetails.layoutParams = toolbarDetailsParams
        val toolbarParams = toolbar.layoutParams
        toolbarParams.height += getStatusBarHeight()
        toolbar.layoutParams = toolbarParams
        toolbar.setPaddingRelative(
            0,
            toolbar.paddingTop + getStatusBarHeight(),
            0,
            0
        )
        toolbarDetails.setPaddingRelative(
            0,
            toolbarDetails.paddingTop + getStatusBarHeight(),
            0,
            0
        )
    }

    /**
     * The offset runs from 0 when expanded to minus totalScrollRange when collapsed, so
     * absoluteOffset runs from 0 to 1. Swipe refresh is enabled only when fully expanded. The
     * title's start margin grows from 16 dp to 64 dp over the first half of the collapse and then
     * stays at 64 dp. Example: at 0.25, the margin is 16 + 48 × 0.5 = 40 dp, converted to px.
     */
    private fun setUpCollapsingToolbar() {
        appbarLayout.addOnOffsetChangedListener { appBarLayout, offset ->
            val absoluteOffset = abs(offset.toFloat() / appBarLayout.totalScrollRange)
            swipeRefreshLayout.isEnabled = absoluteOffset == 0f
            val leftMarginInPx = 16.px()
            val leftRightMarginToPopulateInPx = 48.px()
            when (val params =
                textViewToolbarTitle.layoutParams as ConstraintLayout.LayoutParams) {
                else -> {
                    if (absoluteOffset <= 0.5f)
                        params.marginStart =
                            leftMarginInPx + (leftRightMarginToPopulateInPx * (absoluteOffset * 2)).toInt()
                    else
                        params.marginStart = leftMarginInPx + leftRightMarginToPopulateInPx
                    textViewToolbarTitle.layoutParams = params
                }
            }

        }
        setToolbar(toolbar, enableBackButton = true)
    }

    /**
     * Looks up the platform's status_bar_height dimension and falls back to 0 when the identifier
     * is not found.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId: Int =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    private fun setupRecyclerViewAndSearchBar() {
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is hidden at once rather than tied to the load that fetchData starts.
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }

        val manager = GridLayoutManager(this, 2)
        // When items are inserted at position 0, as when a new listing replaces the old one, the
        // grid scrolls back to the top so the first items are visible.
        premiumLandingPageController.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    manager.scrollToPosition(0)
                }
            }
        })
        recyclerView.layoutManager = manager
        recyclerView.setController(premiumLandingPageController)

        editTextSearch.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Only a search action with non-empty text is consumed. Otherwise false is returned
            // and the default editor handling applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && editTextSearch.text.toString().isNotEmpty()) {
                getBrandListing()
                handled = true
            }
            handled
        }

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the box holds text.
                if (editTextSearch.text.toString().isNotEmpty()) {
                    imageViewClear.visibility = View.VISIBLE
                } else {
                    imageViewClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        imageViewClear.setOnClickListener {
            // The text is emptied first, so the reload below runs with an empty query.
            editTextSearch.setText("")
            getBrandListing()
        }
    }

    /**
     * Each listing request also hides the keyboard and drops focus from the search box.
     */
    private fun getBrandListing() {
        val query = editTextSearch.text.toString()
        landingPageViewModel.getBrandsListing(query)
        clearSearchKeyboardFocus()
    }

    private fun clearSearchKeyboardFocus() {
        KeyboardUtils.hideKeyboard(this)
        editTextSearch.isFocusable = false
        // Setting this to true makes the box focusable again, so the next tap can focus it.
        editTextSearch.isFocusableInTouchMode = true
    }

    private fun handleStates(states: PremiumPagesStates) {
        handleBrandsState(states.brandsEmptyState)
    }

    /**
     * Only a Failed state is acted on; loading, success or a null state does nothing here.
     */
    private fun handleBrandsState(brandsState: BrandsEmptyState?) {
        when (val brandState = brandsState?.state) {
            is AsyncState.Failed -> handleError(brandState.failed, brandState.action)
        }
    }

    /**
     * Opens the viewer at the tapped group, starting at its first story not marked viewed. Stories
     * whose details are null count as unviewed. Example: viewed flags true, true, false start at
     * index 2. If every story is viewed, the index is -1 and the viewer starts at 0.
     */
    internal fun onStoryClick(view: ImageView, position: Int, storyGroups: ArrayList<StoryUser>, source: String) {
        eventLogger.logViewStory("story_view_source", source)
        val startPosition = storyGroups[position].stories.indexOfFirst {
            it.storyDetails?.viewed != true
        }
        StoriesViewer
            .Builder(this, supportFragmentManager, storyGroups, ShowStoriesFragment::class.java)
            .withStoryStartPosition(if (startPosition >= 0) startPosition else 0)
            .withGroupStartPosition(position)
            .withStoryChangeListener(object : OnStoryChangeListener {
                override fun onStoryPositionChange(groupPosition: Int,storyInsideGroupPosition: Int) {
                    // A story with no details is reported with id 0.
                    val storyId = storyGroups[groupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId ?: 0L
                    val brandId = storyGroups[groupPosition].id
                    // Each story shown is marked seen by group id and story id.
                    storiesViewModel.setStoryAsSeen(brandId, storyId)
                }

                override fun onStoryGroupFinished(groupPosition: Int) {
                    val brandId = storyGroups[groupPosition].id
                    // A finished group is marked seen by its id alone, without a story id.
                    storiesViewModel.setStoryAsSeen(brandId)
                }

                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {}
            })
            .withTransitionFrom(view)
            .show()
    }


    companion object {
        /**
         * Intent extra key under which the caller must put the PremiumByCountryBrand read in
         * setupViews.
         */
        const val DATA = "data"
    }
}
