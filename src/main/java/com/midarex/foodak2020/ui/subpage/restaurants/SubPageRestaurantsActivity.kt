/*
 * Shows a restaurant sub-page for either a landing-page filter or a restaurant banner passed in
 * the launching intent, with brands, stories and, for filters only, videos in a three-column grid
 * built by SubPageBrandsController. setupViews styles the status bar and collapsing toolbar, reads
 * the intent extra, scopes both the landing-page and stories view models to it, and registers
 * observers before calling fetchData so results reach the controller. The controller calls back
 * into the activity for brand clicks, redirection and reporting the spotlighted video view, which
 * the scroll listener uses to stop playback. Search, the clear button and pull-to-refresh all
 * reload the brand listing through the landing-page view model.
 */
package com.midarex.foodak2020.ui.subpage.restaurants

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.landingpage.LandingPageViewModel
import com.midarex.foodak2020.ui.landingpage.LandingPagesStates
import com.midarex.foodak2020.ui.landingpage.video.utils.AutoPlayUtils
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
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
import kotlinx.android.synthetic.main.activity_sub_page_restaurant.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class SubPageRestaurantsActivity : BaseActivity(R.layout.activity_sub_page_restaurant) {

    private val landingPageViewModel: LandingPageViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()
    /**
     * The same adapter instance is handed to the controller below, so paging updates submitted
     * here show up inside the controller's models; index 4 of the source values tags story views
     * from this page.
     */
    private val storiesAdapter = StoriesWithProfileListAdapter(::onStoryClick, EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[4])
    private val storiesViewModel: StoriesMainViewModel by viewModel()
    /**
     * Built at construction time with function references, so the callbacks resolve to this
     * activity's members and can run once the grid is bound.
     */
    private val subPageBrandsController = SubPageBrandsController(::onRedirectToBrandClick, ::setVideoRecyclerView, ::redirectToBranchDetailsPage, storiesAdapter)
    /**
     * Set to true only when a filter extra is read; a banner extra sets it back to false, and
     * because the banner is read second it wins when both extras are present.
     */
    private var fetchVideos = false
    private val eventLogger: EventLogger by inject()
    /**
     * Stored so setVideoRecyclerViewListener can remove the earlier listener before adding a new
     * one, which keeps a single listener attached.
     */
    private var videoScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Last view reported by the controller through setVideoRecyclerView; it may be null.
     */
    private var spotlightedView: View? = null

    override fun setupViews() {
        // Transparent status bar with content laid out behind it
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setUpToolbarHeights()
        setUpCollapsingToolbar()
        // Each cart emission pushes the order, voucher and cashback into the floating cart; a null
        // cart passes nulls for all three.
        val handler = FloatingCartHandler(constraintLayoutCart)
        cartViewModel.cartLiveData.observe(this) {
            handler.updateView(
                it?.cartOrder,
                voucher = it?.voucher,
                cashbackRestaurant = it?.cashback
            )
        }
        // For a filter, the toolbar shows its name and a fixed icon, and both view models get the
        // filter type so brands and stories are limited to it.
        intent.getParcelableExtra<LandingPageFilter?>(FILTER)?.let {
            fetchVideos = true
            setUpFilterType(it)
            landingPageViewModel.setQueryBody(filterType = it.type)
            storiesViewModel.setQueryBody(filterType = it.type)
        }
        // For a banner, the title and remote image come from the banner, and both view models get
        // its id instead.
        intent.getParcelableExtra<RestaurantBanner?>(BANNER)?.let {
            fetchVideos = false
            setImageAndToolbarTitle(it.name, it.imageWithoutText)
            landingPageViewModel.setQueryBody(restaurantBannerId = it.id)
            storiesViewModel.setQueryBody(restaurantBannerId = it.id)
        }

        // Null states are skipped; otherwise the controller gets the whole state and failures are
        // routed to the error handler.
        landingPageViewModel.landingPageStatesLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            subPageBrandsController.setData(it)
            handleStates(it)
        }

        // Each paging emission is submitted against the activity lifecycle, then a model rebuild
        // is requested so the controller redraws with the new stories.
        storiesViewModel.storiesPagingLiveData.observe(this) {
            storiesAdapter.submitData(lifecycle, it)
            subPageBrandsController.requestModelBuild()
        }

        setupRecyclerViewAndSearchBar()
        // Runs after every observer is registered so the first results reach the UI.
        fetchData()
    }

    private fun setUpFilterType(data: LandingPageFilter) {
        textViewToolbarTitle.text = data.name
        // Large side and top padding shrinks the vector icon inside the banner area; px() converts
        // the dp values to pixels.
        imageViewBanner.setPaddingRelative(60.px(), 60.px(), 60.px(), 16.px())
        imageViewBanner.setImageResource(
            when(FilterType.fromInt(data.id)) {
                FilterType.MADE_IN_QATAR -> R.drawable.ic_filter_made_in_qatar
                FilterType.UNDER_30_MIN -> R.drawable.ic_filter_under_30_mins
                FilterType.PICK_UP -> R.drawable.ic_filter_pickup
                FilterType.CAKES -> R.drawable.ic_filter_cake
                FilterType.POCKET_FRIENDLY -> R.drawable.ic_filter_pocket_friendly
                else -> R.drawable.ic_filter_deals
            }
        )
    }

    private fun setImageAndToolbarTitle(name: String?, image: String? = null) {
        textViewToolbarTitle.text = name
        // A null image leaves the banner unchanged and adds no click listener; a failed load shows
        // the placeholder, and a tap opens that single image full screen.
        image?.let {
            imageViewBanner.load(
                centerCrop = true,
                imageUrl = `image`,
                onFailed = { imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery) },
                placeholder = R.drawable.ic_placeholder_brand_gallery
            )
            imageViewBanner.setOnClickListener {
                imageViewBanner.setFullscreenExpand(arrayListOf(`image`))
            }
        }
    }

    private fun fetchData() {
        // Stories are always refreshed, videos only for a filter page, and brands use whatever
        // search text is present.
        storiesAdapter.refresh()
        if (fetchVideos) {
            landingPageViewModel.getVideoFiltered()
        }
        getBrandListing()
    }

    /**
     * Extends the toolbars' heights and top paddings by the status bar height so they draw under the transparent status bar
     */
    private fun setUpToolbarHeights() {
        // Both toolbars grow by the status bar height and get the same extra top padding, since
        // the window lays content out under the transparent bar.
        toolbarDetails.layoutParams =
            toolbarDetails.layoutParams.apply { height += getStatusBarHeight() }
        toolbar.layoutParams = toolbar.layoutParams.apply { height += getStatusBarHeight() }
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
     * Setup collapsing toolbar title animation.
     */
    private fun setUpCollapsingToolbar() {
        // Worked example: with totalScrollRange 400 and verticalOffset -100, offset is 0.25, so
        // the title colour is halfway from white to black and the margin is 48dp times 0.5, giving
        // marginStart 16dp plus 24dp. Refresh is only allowed while fully expanded.
        appbarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            // verticalOffset has value 0 if expanded and (appBarLayout.totalScrollRange * -1) if fully collapsed.
            val offset = abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
            // ((offset == 0) -> expanded) && ((offset != 0) -> collapsed or collapsing)

            swipeRefreshLayout.isEnabled = offset == 0f

            val startPadding: Int = 16.px()
            var endPadding: Int = 48.px()
            var evaluatedTextMargin: Int
            val evaluatedTitleColor: Int
            val layoutParams: ConstraintLayout.LayoutParams = textViewToolbarTitle.layoutParams as ConstraintLayout.LayoutParams

            // The colour and margin animate over the first half of the collapse; from offset 0.5
            // on they stay at black and the full 48dp.
            if (offset <= 0.5F) {
                evaluatedTitleColor = ArgbEvaluator().evaluate(
                    2 * offset,
                    Color.WHITE,
                    Color.BLACK
                ) as Int
                toolbar.navigationIcon?.setColorFilter(
                    evaluatedTitleColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                evaluatedTextMargin = (endPadding * (2 * offset)).toInt()
            } else {
                toolbar.navigationIcon?.setColorFilter(
                    Color.BLACK,
                    PorterDuff.Mode.SRC_ATOP
                )
                evaluatedTextMargin = endPadding
            }

            layoutParams.marginStart = startPadding + evaluatedTextMargin

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From offset 0.45 the light-status-bar flag gives dark icons next to the
                // darkening title; note this branch replaces all flags with three values, while
                // the other branch clears only that one flag.
                window.decorView.systemUiVisibility = if (offset >= 0.45F) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                } else {
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }

            // Reassigning the params is what applies the new marginStart.
            textViewToolbarTitle.layoutParams = layoutParams
        }

        setToolbar(toolbar, true)
    }

    /**
     * Returns 0 when the system status_bar_height dimension cannot be found, leaving toolbar sizes
     * unchanged.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun setupRecyclerViewAndSearchBar() {

        //Setup refresh layout
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        //Setup recyclerview
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
        // The spinner is stopped at once; fetchData then reloads stories, videos and brands.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }

        val gridLayoutManager = GridLayoutManager(this, 3)
        // When items are inserted at position 0, as after a reload, the grid jumps back to the
        // top.
        subPageBrandsController.adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Keep the list at the top when items are inserted at the start
                    if (positionStart == 0) {
                        gridLayoutManager.scrollToPosition(0)
                    }
                }
            }
        )
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setController(subPageBrandsController)

        setVideoRecyclerViewListener()

        // The search action with non-empty text loads brands and consumes the event; empty text or
        // any other action returns false so default handling still runs.
        editTextSearch.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editTextSearch.text.toString().isNotEmpty()) {
                    getBrandListing()
                    return@setOnEditorActionListener true
                }
                false
            } else {
                false
            }
        }

        // The clear button is visible only while the field has text.
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (editTextSearch.text.toString().isNotEmpty()) {
                    imageViewClear.visibility = View.VISIBLE
                } else {
                    imageViewClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Clearing the text reloads the unfiltered listing, since getBrandListing reads the now
        // empty field.
        imageViewClear.setOnClickListener {
            editTextSearch.setText("")
            getBrandListing()
        }
    }

    /**
     * Uses the current search text, so any caller reloads brands for what is typed, then hides the
     * keyboard.
     */
    private fun getBrandListing() {
        val text = editTextSearch.text.toString()
        landingPageViewModel.getBrandsListing(text)
        clearSearchKeyboardFocus()
    }

    /**
     * Turning focusable off drops focus from the field; turning focusable-in-touch-mode back on
     * makes it focusable again so a tap can reopen it.
     */
    private fun clearSearchKeyboardFocus() {
        KeyboardUtils.hideKeyboard(this)
        editTextSearch.isFocusable = false
        editTextSearch.isFocusableInTouchMode = true
    }

    private fun handleStates(states: LandingPagesStates) {
        handleBrandsState(states.brandsEmptyState)
    }

    private fun handleBrandsState(brandsState: BrandsEmptyState?) {
        // Only a Failed state is acted on; loading, success and null states are ignored here.
        when (val state = brandsState?.state) {
            is AsyncState.Failed -> {
                handleError(state.failed, state.action)
            }
        }
    }

    /**
     * Logs the restaurant view with name and cuisine, using empty strings for nulls, before
     * opening the brand details screen.
     */
    private fun redirectToBranchDetailsPage(brand: Brand) {
        eventLogger.logRestaurantViewed(
            brand.name.orEmpty(),
            brand.cuisineName.orEmpty(),
            EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[3]
        )
        launchBrandDetailsActivity(brand)
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    /**
     * Converts the grid item to a Brand so grid clicks and controller redirects share the same
     * logging and launch path.
     */
    private fun onRedirectToBrandClick(brand: BrandSectionItem) = redirectToBranchDetailsPage(brand.toBrandObject())

    private fun setVideoRecyclerView(videoSpotlightView: View?) {
        spotlightedView = videoSpotlightView
    }

    private fun setVideoRecyclerViewListener() {
        if (videoScrollListener != null) {
            recyclerView.removeOnScrollListener(videoScrollListener!!)
        }
        videoScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: if only 40 percent of the spotlighted view's height is visible, 0.4 is
                // below 0.5 and all videos are released.
                val percentageViewVisible = AutoPlayUtils.getViewVisibleHeightPercent(spotlightedView)
                if (percentageViewVisible < 0.5f) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
        recyclerView.addOnScrollListener(videoScrollListener!!)
    }

    fun onStoryClick(it: ImageView, position: Int, storyGroups: ArrayList<StoryUser>, source: String) {
        eventLogger.logViewStory(
            "story_view_source",
            source
        )
        // Opens the tapped group at its first story not marked viewed; missing story details count
        // as unviewed, and if every story was viewed the index is -1 and falls back to 0.
        var storyPosition = storyGroups[position].stories.indexOfFirst { !(it.storyDetails?.viewed ?: false) }
        if (storyPosition == -1) storyPosition = 0

        // The viewer starts at the tapped group and animates from the tapped image.
        StoriesViewer.Builder(this, supportFragmentManager, storyGroups, ShowStoriesFragment::class.java)
            .withStoryStartPosition(storyPosition)
            .withGroupStartPosition(position)
            .withStoryChangeListener(object : OnStoryChangeListener {
                // Each story shown is marked seen for its group; a missing story id is sent as 0.
                override fun onStoryPositionChange(groupPosition: Int, storyPosition: Int) {
                    val story = storyGroups[groupPosition].stories[storyPosition]
                    storiesViewModel.setStoryAsSeen(storyGroups[groupPosition].id, story.storyDetails?.storyId ?: 0L)
                }

                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
                }

                override fun onStoryGroupFinished(storyGroupPosition: Int) {
                }
            })
            .withTransitionFrom(it)
            .show()
    }

    companion object {
        /**
         * Intent extra keys; FILTER and BANNER are read in setupViews.
         */
        const val FILTER = "filter"
        const val BANNER = "banner"
        const val CASHBACK = "cashback"
    }
}
