/*
 * Shows the landing page as an Epoxy list driven by LandingPageController, and routes its clicks
 * to other screens. setupViews wires LiveData observers for the cart, current location,
 * landing-page sections, stories and announcements. Each observer pushes its data into the
 * controller or into the views around the list. The controller and the stories adapter are created
 * once per fragment and outlive each view, so the adapter observer and the build and scroll
 * listeners are swapped, not stacked, whenever a new view is set up. Brand listings are
 * re-requested only when the zone changes or after ten minutes have passed.
 */
package com.midarex.foodak2020.ui.landingpage

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.airbnb.epoxy.IdUtils
import com.airbnb.epoxy.OnModelBuildFinishedListener
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.CashbackBrand
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.foodershub.stories.StoriesListAdapter
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.landingpage.video.utils.AutoPlayUtils
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.LandingPageSectionsState
import com.midarex.foodak2020.ui.searchrestaurants.ResultFiltersBottomSheetDialog
import com.midarex.foodak2020.ui.searchrestaurants.search.SearchAndFilterWidget
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.ui.subpage.cashback.SubPageCashbackBrandsActivity
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.viewmodels.StoriesMainViewModel
import com.midarex.foodak2020.viewmodels.UserViewModel
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_landing_page.*
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LandingPageFragment :
    BaseFragment(R.layout.fragment_landing_page, enableBackClickOverride = true), LandingPageClickListener {

    /**
     * Last address id that triggered a landing-page reload, compared against each location
     * emission.
     */
    private var currentAddressId: Long? = null
    /**
     * Zone whose brands were last requested; together with lastCallTimeStamp it throttles
     * setUpHomepageBrands.
     */
    private var currentZoneId: Long? = null
    private var homeActivity: HomeActivity? = null

    /**
     * Starts from the navigation argument and is cleared on pull-to-refresh, so only builds before
     * the user refreshes jump to the brands header.
     */
    private var scrollToRestaurants = false
    private var lastCallTimeStamp: DateTime? = null
    /**
     * Kept in fields so setupRecyclerView can unregister the ones it attached to the long-lived
     * controller for a previous view.
     */
    private var adapterObserver: RecyclerView.AdapterDataObserver? = null
    private var modelBuildListener: OnModelBuildFinishedListener? = null

    private val eventLogger: EventLogger by inject()
    /**
     * Built with this fragment as its parameter; it becomes a lifecycle observer in
     * setupSearchViews.
     */
    private val searchAndFilterWidget: SearchAndFilterWidget by inject { parametersOf(this) }

    private val landingPageViewModel: LandingPageViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()
    private val userViewModel: UserViewModel by viewModel()


    /**
     * Shared with the controller, which renders it inside the list; a tap on a story comes back to
     * onStoryClicked.
     */
    private val storiesAdapter: StoriesListAdapter = StoriesListAdapter(
        this::onStoryClicked,
        showUser = false,
        source = EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[0]
    )

    private val storiesViewModel: StoriesMainViewModel by viewModel()

    private val landingPageController =
        LandingPageController(this, storiesAdapter)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner and the order-tracking button follow in-progress
        // orders after returning from other screens.
        landingPageViewModel.getAnnouncement()
    }

    private val data: LandingPageFragmentArgs by navArgs()
    override fun setupViews(rootView: View) {

        eventLogger.logPageViewed(
            "template_viewed",
            EventLogger.EVENT_PAGED_VIEWED_PROPERTY_TEMPLATE_VIEWED_VALUES[0]
        )

        // Unchecked cast: the fragment must be hosted by HomeActivity, otherwise a
        // ClassCastException is thrown here.
        homeActivity = context as HomeActivity

        //region cartObserver
        val cartOrderViewHandler = FloatingCartHandler(constraintLayoutCart)
        // The order-tracking button is hidden whenever the floating cart is visible, so the two
        // never show together. A cart whose item list is empty, rather than null, is cleared.
        cartViewModel.cartLiveData.observe(viewLifecycleOwner) {
            cartOrderViewHandler.updateView(it?.cartOrder, it?.voucher, it?.cashback)
            if (cartView.visibility == View.VISIBLE) {
                fabOrderTracking.visibility = View.GONE
            }
            if (it?.cartOrder?.items?.isEmpty() == true)
                cartViewModel.clearCart()
        }
        //endregion

        scrollToRestaurants = data.scrollToRestaurants

        //region current address obsevers
        userViewModel.currentLocationLiveData.observe(viewLifecycleOwner) {

            // A null address always reloads; otherwise only a changed id does. For example, ids 5
            // then 5 load once, and 5 then 7 load twice.
            if (it?.address == null || currentAddressId != it.address?.id) {
                currentAddressId = it?.address?.id
                landingPageViewModel.getLandingPages()
            }

            // Prefers the address's zone and falls back to the location's own zone id; the call
            // itself decides whether to refetch.
            setUpHomepageBrands(it?.address?.zone?.zoneId ?: it?.locationZoneId)
        }
        //endregion

        //region  LandingPageSectionsState Observer
        landingPageViewModel.landingPageStatesLiveData.observe(viewLifecycleOwner) { state ->
            state ?: return@observe

            // The controller is rebuilt before errors are reported, so whatever data the state
            // holds is still shown when one part has failed.
            landingPageController.setData(state)

            handleStates(state)
        }
        //endregion

        //region stories observer
        storiesViewModel.storiesPagingLiveData.observe(viewLifecycleOwner) { agentsPagingList ->
            storiesAdapter.submitData(lifecycle, agentsPagingList)
            // The stories row lives inside the controller's models, so a rebuild is requested for
            // new paging data to appear.
            landingPageController.requestModelBuild()
        }

        // The list and its listeners are set up before fetchData starts the requests whose results
        // they display.
        setupRecyclerView()

        fetchData()
        setupSearchViews()

        landingPageViewModel.announcementStateLiveData.observe(viewLifecycleOwner) { state ->
            val stateHolder = state.state
            if (stateHolder is AsyncState.Loaded) {
                val announcement = stateHolder.result
                // The banner is shown only when the name is non-empty and the announcement is
                // flagged for Android.
                if (announcement.name.isNullOrEmpty().not() && announcement.showOnAndroid) {
                    textViewBanner.visibility = View.VISIBLE
                    textViewBanner.text = announcement.name
                } else {
                    textViewBanner.visibility = View.GONE
                }

                // A null in-progress list is treated as empty, which hides the tracking button.
                handleOrderTracking(announcement.inProgress ?: arrayListOf())
            } else if (stateHolder is AsyncState.Failed) {
                handleError(stateHolder.failed)
            }
        }
    }

    private fun setupRecyclerView() {
        swipeRefreshLayoutMain.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.colorAccent)
        )
        swipeRefreshLayoutMain.setOnRefreshListener {
            // The spinner is dismissed at once; loading is shown by the observed states, not by
            // the refresh indicator.
            swipeRefreshLayoutMain.isRefreshing = false
            scrollToRestaurants = false
            fetchData()
        }
        // Three spans per row; how many spans each model takes is left to the controller's models.
        val manager = GridLayoutManager(requireContext(), 3)
        // The controller outlives the view, so the observer and listener added for an earlier view
        // are removed before this view's are added.
        adapterObserver?.let { landingPageController.adapter.unregisterAdapterDataObserver(it) }
        modelBuildListener?.let { landingPageController.removeModelBuildListener(it) }
        adapterObserver = object : RecyclerView.AdapterDataObserver() {
            // Content inserted at position 0 scrolls the list to the top so new leading sections
            // are not left above the viewport.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0)
                    manager.scrollToPosition(0)
            }
        }.also { landingPageController.adapter.registerAdapterDataObserver(it) }

        // After every build, while scrollToRestaurants is set, finds the model whose id is the
        // 64-bit hash of "Header_Brand" and scrolls it to the top with a 76 dp offset. If that
        // model is not built yet, nothing happens until a later build.
        modelBuildListener = OnModelBuildFinishedListener {
            if (scrollToRestaurants) {
                landingPageController.adapter.getModelById(IdUtils.hashString64Bit("Header_Brand"))
                    ?.let {
                        manager.scrollToPositionWithOffset(
                            landingPageController.adapter.getModelPosition(
                                it
                            ),
                            76.px()
                        )
                    }

            }
        }.also { landingPageController.addModelBuildListener(it) }
        recyclerViewMain.layoutManager = manager
        recyclerViewMain.setController(landingPageController)

        setVideoRecyclerViewListener()
    }

    /**
     * Pull-to-refresh also uses this path. Brands go through the throttle with the current zone,
     * so a refresh within ten minutes of the last brand request does not refetch them.
     */
    private fun fetchData() {
        landingPageViewModel.getAnnouncement()
        landingPageViewModel.getLandingPages()
        storiesAdapter.refresh()
        setUpHomepageBrands()
    }

    /**
     * Skips the request only when both the zone matches and at most ten whole minutes have
     * elapsed. toMinutes truncates, so 10 min 59 s still counts as 10 and is skipped, while 11 min
     * refetches; a different zone refetches at once.
     */
    private fun setUpHomepageBrands(zoneId: Long? = currentZoneId) {

        val currentTime = DateTime.now()

        val lastTimeStamp = lastCallTimeStamp

        // Same zone fetched less than 10 minutes ago: keep the current brands
        if (zoneId == currentZoneId && lastTimeStamp != null &&
            TimeUnit.MILLISECONDS.toMinutes(currentTime.millis - lastTimeStamp.millis) <= 10
        ) {
            return
        }
        currentZoneId = zoneId
        // The stamp is taken when the request is issued, not when it succeeds, so a failed request
        // still blocks retries for the same zone for ten minutes.
        lastCallTimeStamp = DateTime.now()
        landingPageViewModel.getBrandsListing()
    }

    private fun setupSearchViews() {
        lifecycle.addObserver(searchAndFilterWidget)

        // The filter dialog is shown at once, and the widget's bottom sheet opens 200 ms later on
        // the main thread.
        imageViewFilter.setOnClickListener {
            eventLogger.logSearchFilter()
            Handler(Looper.getMainLooper()).postDelayed({
                searchAndFilterWidget.openBottomSheet(true)
            }, 200)
            ResultFiltersBottomSheetDialog().show(
                childFragmentManager,
                "ResultFiltersBottomSheetDialog"
            )
        }

        // Gaining focus opens the widget's search and losing it closes search and hides the
        // keyboard.
        editTextSearch.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) KeyboardUtils.hideKeyboard(requireActivity(), view)
            searchAndFilterWidget.openSearch(hasFocus)
        }
    }


    private var videoScrollListener: RecyclerView.OnScrollListener? = null
    override fun onPause() {
        super.onPause()
        // Every player managed by Jzvd is released whenever the fragment pauses.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed in stages: first it clears search focus, then it closes an open widget
        // after emptying the query. Only when both are closed does it return false for default
        // handling.
        return if (editTextSearch.isFocused) {
            editTextSearch.clearFocus()
            true
        } else if (!searchAndFilterWidget.isClosed()) {
            editTextSearch.setText("")
            searchAndFilterWidget.openBottomSheet(false)
            true
        } else {
            false
        }

    }

    private fun handleOrderTracking(orders: List<Long>) {
        // The button shows only when the cart view is GONE; an INVISIBLE cart still hides it.
        if (orders.isNotEmpty() && cartView.visibility == View.GONE) {
            fabOrderTracking.visibility = View.VISIBLE
            fabOrderTracking.setOnClickListener {
                // The listener captures this call's list. A single order opens HomeActivity's
                // tracking widget for that id; several open the orders list with a fade.
                if (orders.size == 1) {
                    (activity as? HomeActivity)?.orderTrackingWidget?.getOrderDetails(orders[0])
                } else {
                    context?.let {
                        val intent = Intent(requireContext(), OrdersListActivity::class.java)
                        startActivity(intent)
                        activity?.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }
                }
            }
        } else {
            fabOrderTracking.visibility = View.GONE
        }

    }

    private fun handleStates(stateHolder: LandingPagesStates) {
        handleBrandsState(stateHolder.brandsEmptyState)
        handleLandingPageSectionsState(stateHolder.landingPageState)
    }

    /**
     * A null brands state, or any state other than Failed, is ignored here; the controller already
     * received the data.
     */
    private fun handleBrandsState(brandsState: BrandsEmptyState?) {
        val state = brandsState?.state
        if (state is AsyncState.Failed) {
            handleError(state.failed)
        }
    }

    private fun handleLandingPageSectionsState(stateHolder: LandingPageSectionsState) {
        // Only a Failed sections state is handled; loading and loaded states are rendered by the
        // controller.
        stateHolder.state.run {
            if (this is AsyncState.Failed) {
                handleError(this.failed)
            }
        }
    }

    override fun onCashbackClick(view: View, brand: CashbackBrand) {
        redirectToCashbackBrands(view, brand)
    }

    /**
     * These delegate to HomeActivity and do nothing if homeActivity is still null, before
     * setupViews has run.
     */
    override fun onTastesFromWorldClick(view: View, data: AroundTheWorld) =
        homeActivity?.redirectToItemsSubPageActivity(data)

    override fun onFindYourAppetiteClick(view: View, data: FindYourAppetite) =
        homeActivity?.redirectToItemsSubPageActivity(data)

    override fun onDealsForYouClick(view: View, data: DealsForYou) =
        homeActivity?.redirectToItemsSubPageActivity(data)

    /**
     * Passes the brand's name, text-free image and id as extras under fixed keys for
     * SubPageCashbackBrandsActivity.
     */
    fun redirectToCashbackBrands(view: View, data: CashbackBrand) {
        context?.let {
            val intent = Intent(requireContext(), SubPageCashbackBrandsActivity::class.java)
            intent.putExtra("CASHBACK_NAME", data.name)
            intent.putExtra("CASHBACK_IMAGE", data.imageWithoutText)
            intent.putExtra("CASHBACK_ID", data.id)
            startActivity(intent)
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onFilterClick(view: View, filter: LandingPageFilter) {
        // Meal and deal filters open the item sub-page and require the filter to also be
        // SectionData for the cast. Restaurant-style filters open the restaurant sub-page, premium
        // opens its own page, and any other type does nothing.
        when (filter.type) {
            FilterType.DEALS,
            FilterType.BREAKFAST,
            FilterType.LUNCH,
            FilterType.DINNER,
            FilterType.DESSERT, -> homeActivity?.redirectToItemsSubPageActivity(filter as SectionData)

            FilterType.MADE_IN_QATAR,
            FilterType.UNDER_30_MIN,
            FilterType.PICK_UP,
            FilterType.CAKES,
            FilterType.POCKET_FRIENDLY, -> homeActivity?.redirectToRestaurantsSubPageActivity(filter)
            FilterType.PREMIUM -> homeActivity?.redirectToPremiumSubPageActivity()
            else -> Unit
        }
    }

    override fun onRestaurantBannerClick(view: View, banner: RestaurantBanner) {
        homeActivity?.redirectToRestaurantsSubPageActivity(banner = banner)
    }

    override fun onRedirectToBrandClick(brand: BrandSectionItem, type: String) {
        redirectToBranchDetailsPage(brand.toBrandObject(), type)
    }

    private var spotlightedView: View? = null

    /**
     * The controller reports which item view holds the playing video; the scroll listener measures
     * that view.
     */
    override fun setVideoRecyclerView(videoSpotlightView: View?) {
        spotlightedView = videoSpotlightView
    }

    private fun setVideoRecyclerViewListener() {
        // Removes the listener attached for an earlier view so that scroll events are not handled
        // twice.
        videoScrollListener?.run {
            recyclerViewMain.removeOnScrollListener(this)
        }
        videoScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Once less than half of the spotlighted view's height is visible, every video is
                // released.
                if (AutoPlayUtils.getViewVisibleHeightPercent(spotlightedView) < 0.5f) {
                    Jzvd.releaseAllVideos();
                }
            }
        }
        recyclerViewMain.addOnScrollListener(videoScrollListener!!)
    }

    override fun redirectToBranchDetailsPage(brand: Brand, type: String?) {
        // Missing names and cuisines are logged as empty strings, and a missing type as
        // "Restaurant listing", before the details screen opens.
        eventLogger.logFoodTemplateVisited(brand.name ?: "", type ?: "Restaurant listing")
        eventLogger.logRestaurantViewed(
            brand.name ?: "", brand.cuisineName ?: "",
            EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[2]
        )
        homeActivity?.launchBrandDetailsActivity(brand)
    }

    override fun onStoryClicked(
        view: ImageView,
        storyGroupPosition: Int,
        storyGroups: ArrayList<StoryUser>,
        source: String
    ) {
        eventLogger.logViewStory(
            "story_view_source",
            source
        )

        val storyGroup = storyGroups[storyGroupPosition]
        // The first story not marked viewed (null details count as unviewed) is where playback
        // starts. For viewed flags true, true, false it starts at index 2, and when every story is
        // viewed indexOfFirst gives -1, so it starts at 0.
        val storyToShowFirst = storyGroup.stories.indexOfFirst {
            it.storyDetails?.viewed != true
        }
        StoriesViewer.Builder(
            requireContext(),
            childFragmentManager,
            storyGroups,
            ShowStoriesFragment::class.java
        )
            .withStoryStartPosition(if (storyToShowFirst < 0) 0 else storyToShowFirst)
            .withGroupStartPosition(storyGroupPosition)
            .withStoryChangeListener(object : OnStoryChangeListener {
                override fun onStoryPositionChange(
                    storyGroupPosition: Int,
                    storyInsideGroupPosition: Int
                ) {
                    // Each story marks itself seen as it is shown; a story without details is
                    // reported with id 0.
                    val storyId =
                        storyGroups[storyGroupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId
                            ?: 0L
                    val groupId = storyGroups[storyGroupPosition].id
                    storiesViewModel.setStoryAsSeen(groupId, storyId)
                }

                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
                }

                // A finished group is marked seen as a whole, with no story id.
                override fun onStoryGroupFinished(storyGroupPosition: Int) {
                    val groupId = storyGroups[storyGroupPosition].id
                    storiesViewModel.setStoryAsSeen(groupId)
                }
            })
            .withTransitionFrom(view)
            .show()
    }

}
