/*
 * Shows the sub-page for one landing-page section passed in the intent: a collapsing header with
 * banner and title, a stories row, a searchable item list and a floating cart. setupViews reads
 * the section, gives it to both view models as their query, fills the header and logs events by
 * section type, then wires the LiveData observers. Landing-page states feed SubPageItemsController
 * and error handling, story paging data goes into the shared stories adapter, and cart data drives
 * the floating cart. fetchData reloads stories and the listing with the current search text; it
 * runs at start, on swipe-refresh and, for the listing alone, on search or clear.
 */
package com.midarex.foodak2020.ui.subpage.items

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Parcelable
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
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.landingpage.LandingPageViewModel
import com.midarex.foodak2020.ui.landingpage.LandingPagesStates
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
import kotlinx.android.synthetic.main.activity_sub_page_items.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SubPageItemsActivity : BaseActivity(R.layout.activity_sub_page_items) {
    private val eventLogger: EventLogger by inject()
    private val cartViewModel: CartViewModel by viewModel()
    private val landingPageViewModel by viewModel<LandingPageViewModel>()
    /**
     * Story taps go to onStoryClick, and the source value passed along is entry 3 of the logger's
     * story view source list; this adapter must exist before subPageController, which receives the
     * same instance.
     */
    private val storiesAdapter = StoriesWithProfileListAdapter(
        ::onStoryClick,
        EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[3]
    )
    internal val storiesViewModel: StoriesMainViewModel by viewModel()

    /**
     * The lambda handles an item tap: it logs the restaurant view with the item's name, or an
     * empty string when null, then opens brand details with the item's brand object, id and
     * branchId.
     */
    private val subPageController = SubPageItemsController(
        {
            eventLogger.logRestaurantViewed(
                it.name ?: "",
                "",
                EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[3]
            )
            launchBrandDetailsActivity(it.toBrandObject(), it.id,it.branchId)
        },
        storiesAdapter
    )

    override fun setupViews() {
        // These flags make the status bar transparent and let the layout draw behind it, which is
        // why setUpToolbarHeights later adds the status bar height to both toolbars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        setUpToolbarHeights()

        setUpCollapsingToolbar()

        val cartHandler = FloatingCartHandler(constraintLayoutCart)
        cartViewModel.cartLiveData.observe(this, Observer {
            cartHandler.updateView(it?.cartOrder, it?.voucher, it?.cashback)
        })

        // The DATA extra must be present and be a SectionData; a missing extra fails on !! and
        // another type fails on the cast, both ending the activity.
        val data = intent.getParcelableExtra<Parcelable>(DATA)!! as SectionData
        // Null states are skipped; every other state is given to the controller to build rows and
        // then checked for a failed load.
        landingPageViewModel.landingPageStatesLiveData.observe(this, Observer {
            if (it == null)
                return@Observer
            subPageController.setData(it)
            handleStates(it)
        })
        // The items query body is set here, before fetchData at the end, so the first listing
        // request already targets this section.
        landingPageViewModel.setItemsQueryBody(data)
        // Each branch also sets the stories query; a SectionData subtype not listed here gets
        // neither a stories query, header nor logged events.
        when (data) {
            is AroundTheWorld -> {

                storiesViewModel.setQueryBody(sectionData = data)
                setImageAndToolbarTitle(data.name, data.imageWithoutText)
                logEvents(
                    data.name ?: "",
                    EventLogger.EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_TYPE_VALUES[0]
                )
            }
            is FindYourAppetite -> {
                storiesViewModel.setQueryBody(sectionData = data)
                setImageAndToolbarTitle(data.name, data.imageWithoutText)
                logEvents(
                    data.name ?: "",
                    EventLogger.EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_TYPE_VALUES[1]
                )
            }
            is LandingPageFilter -> {
                // Filters pass their type to the stories query and use a bundled icon instead of a
                // remote image.
                storiesViewModel.setQueryBody(filterType = data.type, sectionData = data)
                setUpFilterType(data)
                // For filters the English name is logged as both the subtemplate name and its
                // type.
                logEvents(data.nameEn ?: "", data.nameEn ?: "")
            }
            is DealsForYou -> {
                storiesViewModel.setQueryBody(sectionData = data)
                setImageAndToolbarTitle(data.name, data.imageWithoutText)
            }
        }

        // Each new paging snapshot is handed to the adapter under the activity lifecycle, then the
        // controller rebuilds its models so the stories row reflects it.
        storiesViewModel.storiesPagingLiveData.observe(this, Observer {
            storiesAdapter.submitData(lifecycle, it)
            subPageController.requestModelBuild()
        })
        setupRecyclerViewAndSearchBar()
        fetchData()
    }

    /**
     * Logs a page view for subtemplate pages, then a subtemplate visit with the given name and
     * type.
     */
    private fun logEvents(name: String, type: String) {
        eventLogger.logPageViewed(
            "subtemplate_viewed",
            EventLogger.EVENT_PAGED_VIEWED_PROPERTY_SUBTEMPLATE_VIEWED_VALUES[0]
        )
        eventLogger.logSubTemplateVisited(name, type)
    }

    private fun setUpFilterType(data: LandingPageFilter) {
        setImageAndToolbarTitle(data.name)
        // Padding and FIT_CENTER keep the filter icon whole and inset inside the banner, which
        // otherwise centre-crops remote images.
        imageViewBanner.setPaddingRelative(60.px(), 60.px(), 60.px(), 16.px())
        imageViewBanner.scaleType = ImageView.ScaleType.FIT_CENTER
        // Ids mapping to breakfast, lunch, dinner or dessert get their own icon; every other value
        // falls back to the deals icon.
        when (FilterType.fromInt(data.id)) {
            FilterType.BREAKFAST ->
                imageViewBanner.setImageResource(R.drawable.ic_filter_breakfast)
            FilterType.LUNCH ->
                imageViewBanner.setImageResource(R.drawable.ic_filter_lunch)
            FilterType.DINNER ->
                imageViewBanner.setImageResource(R.drawable.ic_filter_dinner)
            FilterType.DESSERT ->
                imageViewBanner.setImageResource(R.drawable.ic_filter_dessert)
            else -> {
                imageViewBanner.setImageResource(R.drawable.ic_filter_deals)
            }
        }
    }

    /**
     * With no image only the title is set: no load and no click listener, so a filter icon already
     * placed in the banner is left alone.
     */
    private fun setImageAndToolbarTitle(name: String?, image: String? = null) {
        textViewToolbarTitle.text = name
        image ?: return
        imageViewBanner.load(
            centerCrop = true,
            imageUrl = image,
            placeholder = R.drawable.ic_placeholder_brand_gallery,
            onFailed = {
                imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery)
            }
        )
        // Tapping the banner opens the same URL fullscreen as a one-item list.
        imageViewBanner.setOnClickListener {
            imageViewBanner.setFullscreenExpand(arrayListOf(image))
        }
    }

    /**
     * Each toolbar grows by the status bar height and gets that much extra top padding, so its
     * content sits below the status bar drawn over it; with a 168 px toolbar and a 63 px status
     * bar the height becomes 231 px and the top padding 63 px more.
     */
    private fun setUpToolbarHeights() {
        toolbarDetails.layoutParams =
            toolbarDetails.layoutParams.apply {
                height += getStatusBarHeight()
            }
        toolbar.layoutParams = toolbar.layoutParams.apply {
            height += getStatusBarHeight()
        }
        toolbar.setPaddingRelative(
            0,
            toolbar.paddingTop + getStatusBarHeight(),
            0, 0
        )
        toolbarDetails.setPaddingRelative(
            0,
            toolbarDetails.paddingTop + getStatusBarHeight(),
            0, 0
        )
    }

    private fun setUpCollapsingToolbar() {
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val percentage = Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
            // Pull-to-refresh is enabled only while the header is fully expanded.
            swipeRefreshLayout.isEnabled = percentage == 0f
            val marginStartWithoutAnimation = 16.px()
            val animationMaxMargin = 48.px()
            val layoutParams = textViewToolbarTitle.layoutParams as (ConstraintLayout.LayoutParams)
            // The title's start margin grows linearly over the first half of the collapse and then
            // stays fixed; at percentage 0.25 it is 16.px() plus half of 48.px(), from 0.5 on it
            // is 16.px() plus 48.px().
            if (percentage <= 0.5f) {
                layoutParams.marginStart =
                    marginStartWithoutAnimation + (animationMaxMargin * (2 * percentage)).toInt()
            } else {
                layoutParams.marginStart = marginStartWithoutAnimation + animationMaxMargin
            }

            // The navigation icon tint moves from white when expanded to black when collapsed.
            val mutableArgb =
                ArgbEvaluator().evaluate(percentage, Color.WHITE, Color.BLACK) as Int
            toolbar.navigationIcon?.setColorFilter(mutableArgb, PorterDuff.Mode.SRC_ATOP)

            // From API 23, a fully collapsed bar replaces all flags with the light status bar flag
            // plus the two layout flags; any other offset clears only the light flag and keeps the
            // rest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val flags = window.decorView.systemUiVisibility
                window.decorView.systemUiVisibility = when (percentage == 1f) {
                    true -> View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    false -> flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }

            // Reassigning the params is what applies the changed margin to the title.
            textViewToolbarTitle.layoutParams = layoutParams
        })

        setToolbar(toolbar, true)
    }

    /**
     * Reads the platform status_bar_height dimension; if the identifier is not found it returns 0,
     * leaving toolbar sizes and padding unchanged.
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
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // The spinner is hidden at once rather than kept up while the reload runs.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }
        val layoutManager = LinearLayoutManager(this)
        subPageController.adapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {

            // When rows are inserted at position 0, for example results of a new search, the list
            // jumps back to the top so they are visible.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    layoutManager.scrollToPosition(0)
                }
            }
        })
        recyclerView.layoutManager = layoutManager
        recyclerView.setController(subPageController)

        // Search runs only for the search action with non-empty text; other cases return false so
        // the default editor handling still applies.
        editTextSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && editTextSearch.text.toString().isNotEmpty()
            ) {
                getSubItemsListing()
                return@setOnEditorActionListener true
            }
            false
        }

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the search box has text.
                if (editTextSearch.text.toString().isNotEmpty()) imageViewClear.visibility =
                    View.VISIBLE
                else imageViewClear.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
//                 empty method
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
//                 empty method
            }

        })

        // Clearing empties the box and reloads the listing with an empty query.
        imageViewClear.setOnClickListener {
            editTextSearch.setText("")
            getSubItemsListing()
        }
    }

    /**
     * Stories are refreshed through the paging adapter, then the item listing is requested.
     */
    private fun fetchData() {
        storiesAdapter.refresh()
        getSubItemsListing()
    }


    private fun getSubItemsListing() {
        // The query is read from the box on every call, so a swipe-refresh keeps the active search
        // term.
        val query = editTextSearch.text.toString()
        landingPageViewModel.getSubItemsListing(query)
        clearSearchKeyboardFocus()
    }

    private fun clearSearchKeyboardFocus() {
        KeyboardUtils.hideKeyboard(this)
        // Turning focusable off drops focus from the box; setting focusable in touch mode back to
        // true lets a later tap focus it again.
        editTextSearch.isFocusable = false
        editTextSearch.isFocusableInTouchMode = true
    }

    private fun handleStates(states: LandingPagesStates) {
        handleBrandsState(states.subPageItemsEmptyState)
    }

    private fun handleBrandsState(itemsState: SubItemsEmptyState?) {
        // Only a failed load is acted on, by passing its error and retry action to handleError;
        // every other state is ignored here.
        when (val state = itemsState?.state) {
            is AsyncState.Failed -> {
                handleError(state.failed, state.action)
            }
        }
    }


    internal fun onStoryClick(
        view: ImageView,
        position: Int,
        storyGroups: ArrayList<StoryUser>,
        source: String
    ) {
        eventLogger.logViewStory(
            "story_view_source",
            source
        )
        // The viewer starts at the first story in the tapped group not marked viewed; a null
        // details object counts as unseen. With viewed flags true, true, false it starts at index
        // 2, and when all are viewed indexOfFirst gives -1 and it starts at 0.
        val firstUnseenStory = storyGroups[position].stories.indexOfFirst {
            it.storyDetails?.viewed != true
        }

        StoriesViewer.Builder(this, supportFragmentManager, storyGroups, ShowStoriesFragment::class.java)
            .withStoryStartPosition(if (firstUnseenStory >= 0) firstUnseenStory else 0)
            .withGroupStartPosition(position)
            .withStoryChangeListener(object : OnStoryChangeListener {
                override fun onStoryPositionChange(groupPosition: Int, storyInsideGroupPosition: Int) {
                    // Each story shown is marked seen by the group's id and its story id, with 0
                    // when the story has no details.
                    val storyId = storyGroups[groupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId ?: 0L
                    val restaurantId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(restaurantId, storyId)
                }
                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
                }
                override fun onStoryGroupFinished(groupPosition: Int) {
                    // A finished group is marked seen by its id alone, without a story id.
                    val restaurantId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(restaurantId)
                }
            })
            .withTransitionFrom(view)
            .show()
    }

    companion object {
        /**
         * DATA is the intent key setupViews reads the section from; SECTION_DATA is not read in
         * this class.
         */
        const val DATA = "data"
        const val SECTION_DATA = "section_data"
    }
}
