/*
 * Runs the premium restaurants landing page. It queries two view models with the PREMIUM filter,
 * one for landing-page sections and brands and one for paged stories. Both feed one Epoxy-style
 * controller that builds a two-column grid. The search bar, the clear icon, pull-to-refresh and
 * back presses all reload the brand listing with the current search text. Click callbacks from the
 * controller open premium sub-pages, brand details or a story viewer that reports each story seen.
 * A scroll listener releases every playing video once the spotlighted video view is less than half
 * visible.
 */
package com.midarex.foodak2020.ui.premium

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.BrandSectionItem
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.premium.CashbackPremium
import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.models.premium.PremiumByCountryBrand
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter
import com.midarex.foodak2020.ui.landingpage.video.utils.AutoPlayUtils
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.PremiumPageSectionsState
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates
import com.midarex.foodak2020.ui.premium.subpage.brand.SubPagePremiumBrandActivity
import com.midarex.foodak2020.ui.premium.subpage.items.SubPagePremiumItemsActivity
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.ui.subpage.cashback.SubPageCashbackBrandsActivity
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.isVisible
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.viewmodels.StoriesMainViewModel

import kotlinx.android.synthetic.main.fragment_premium_landing_page.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PremiumLandingPageRestaurantsFragment :
    BaseFragment(R.layout.fragment_premium_landing_page, false, true),
    LandingPageClickListener {

    private val eventLogger: EventLogger by inject()
    private val landingPageViewModel by viewModel<PremiumLandingPageViewModel>()
    /**
     * Built when the fragment is constructed, so the controller below can share it. Taps on a
     * story come back to onStoryClick. The second argument is a fixed source value taken from the
     * logger's list.
     */
    private val storiesAdapter: StoriesWithProfileListAdapter = StoriesWithProfileListAdapter(
        ::onStoryClick,
        EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[9]
    )
    private val storiesViewModel by viewModel<StoriesMainViewModel>()

    /**
     * The fragment is passed in as the click listener, and the stories adapter is the same
     * instance the paging observer fills. The fragment pushes new states through setData and asks
     * for a rebuild whenever a stories page arrives.
     */
    private val premiumLandingPageController: PremiumLandingPageController =
        PremiumLandingPageController(this, storiesAdapter)

    override fun setupViews(rootView: View) {

        // Registered before the query body is set and fetchData runs, so the first emission is
        // caught. Null emissions are skipped. Each state is first rendered by the controller, then
        // checked for failures.
        landingPageViewModel.landingPageStatesLiveData.observe(
            this, Observer {
                if (it == null)
                    return@Observer

                premiumLandingPageController.setData(it)
                handleStates(it)
            }
        )
        // Must be set before fetchData at the end of setupViews, because getLandingPages and
        // getBrandsListing run against this query.
        landingPageViewModel.setQueryBody(
            filterType = FilterType.PREMIUM,
            isPremium = true
        )

        storiesViewModel.setQueryBody(filterType = FilterType.PREMIUM, isPremium = true)
        // Each paging emission is submitted against the fragment lifecycle. A rebuild is then
        // requested so the controller re-renders the row that hosts the stories adapter.
        storiesViewModel.storiesPagingLiveData.observe(
            this, Observer {
                storiesAdapter.submitData(lifecycle, it)
                premiumLandingPageController.requestModelBuild()
            }
        )

        setupRecyclerViewAndSearchBar()
        fetchData()
    }

    private fun setupRecyclerViewAndSearchBar() {
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.colorAccent)
        )
        // The refresh spinner is turned off at once, and the reload goes through fetchData like
        // the first load.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            fetchData()
        }

        val manager = GridLayoutManager(requireContext(), 2)
        // When items are inserted starting at position 0, the grid jumps back to the top so the
        // new first items are visible.
        premiumLandingPageController.adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0)
                        manager.scrollToPosition(0)
                }
            }
        )

        recyclerView.layoutManager = manager
        recyclerView.setController(premiumLandingPageController)

        setVideoRecyclerViewListener()

        // A search runs only for the IME search action with non-empty text, and returning true
        // consumes the action. An empty field or any other action returns false and nothing is
        // loaded.
        editTextSearch.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                editTextSearch.text.toString().isNotEmpty()
            ) {
                getBrandListing()

                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        editTextSearch.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The clear icon shows only while there is text. onBackPressed relies on this
                // visibility to tell whether a search is active.
                override fun afterTextChanged(s: Editable) {

                    if (editTextSearch.text.toString().isNotEmpty())
                        imageViewClear.visibility = View.VISIBLE
                    else
                        imageViewClear.visibility = View.GONE
                }
            }
        )

        // Setting empty text hides the icon through afterTextChanged, then the listing reloads
        // with an empty search string.
        imageViewClear.setOnClickListener {
            editTextSearch.setText("")
            getBrandListing()
        }
    }

    /**
     * Reloads all three sources: the stories pager, the landing-page sections and the brand
     * listing for the current search text.
     */
    private fun fetchData() {
        storiesAdapter.refresh()
        landingPageViewModel.getLandingPages()
        getBrandListing()
    }

    private fun getBrandListing() {
        // Stops any playing video before the brand list is requested again.
        Jzvd.releaseAllVideos()
        val strSearch = editTextSearch.text.toString()
        landingPageViewModel.getBrandsListing(strSearch)
        clearSearchKeyboardFocus()
    }

    /**
     * Hides the keyboard and drops focus from the search field. Turning focusableInTouchMode back
     * on lets a later tap focus it again.
     */
    private fun clearSearchKeyboardFocus() {

        KeyboardUtils.hideKeyboard(requireActivity())
        editTextSearch.isFocusable = false
        editTextSearch.isFocusableInTouchMode = true
    }

    /**
     * Only failures are acted on here; the controller has already rendered every other state.
     */
    private fun handleStates(states: PremiumPagesStates) {
        handleBrandsState(states.brandsEmptyState)
        handleLandingPageSectionsState(states.landingPageState)
    }

    private fun handleBrandsState(brandsState: BrandsEmptyState?) {
        // A null brands state, or any state other than Failed, matches no branch and does nothing.
        when (brandsState?.state) {
            is AsyncState.Failed ->
                handleError((brandsState.state as AsyncState.Failed).failed)

        }
    }

    private fun handleLandingPageSectionsState(stateHolder: PremiumPageSectionsState) {
        when (stateHolder.state) {
            is AsyncState.Failed ->
                handleError(stateHolder.state.failed)

        }
    }

    override fun onByCountryBrandsClick(view: View, data: PremiumByCountryBrand) {

        // Does nothing when the fragment is detached and context is null. Otherwise the tapped
        // object goes under the "data" extra and the screen opens with a fade.
        context?.let {
            val intent = Intent(it, SubPagePremiumBrandActivity::class.java)
            intent.putExtra("data", data)
            startActivity(intent)
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onAppetiteClick(view: View, data: PremiumAppetite) {

        // Same launch pattern as the by-country click, but opening the premium items sub-page.
        context?.let {
            val intent = Intent(it, SubPagePremiumItemsActivity::class.java)
            intent.putExtra("data", data)
            startActivity(intent)
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onRedirectToBrandClick(brand: BrandSectionItem, type: String) {
        redirectToBranchDetailsPage(brand.toBrandObject(), type)
    }

    override fun redirectToBranchDetailsPage(brand: Brand, type: String) {
        launchBrandDetailsActivity(
            brand,
            null,
            null,
            true
        )
    }

    override fun onStoryClick(
        view: ImageView,
        position: Int,
        storyGroups: ArrayList<StoryUser>,
        source: String
    ) {
        eventLogger.logViewStory("story_view_source", source)
        // For example, stories viewed as [true, true, false] give startingPosition 2. A story with
        // missing details counts as unviewed.
        var startingPosition = 0

        // start at the first story of the group that hasn't been viewed yet
        run stop@{
            storyGroups[position].stories.forEachIndexed { index, storyItem ->
                if (storyItem.storyDetails?.viewed != true) {
                    startingPosition = index
                    return@stop
                }
            }
            // Reached only when the loop finds no unviewed story. The -1 is then clamped to 0
            // below, so a fully viewed group starts at its first story.
            startingPosition = -1
        }
        StoriesViewer.Builder(
            requireContext(),
            childFragmentManager,
            storyGroups,
            ShowStoriesFragment::class.java
        )
            .withStoryStartPosition(if (startingPosition >= 0) startingPosition else 0)
            .withGroupStartPosition(position)
            .withStoryChangeListener(object : OnStoryChangeListener {
                // Marks each story seen as it is shown. A story without details is reported with
                // id 0L.
                override fun onStoryPositionChange(groupPosition: Int, storyInsideGroupPosition: Int) {
                    val storyId = storyGroups[groupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId ?: 0L
                    val groupId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(groupId, storyId)
                }

                // When a group plays to its end, the whole group is marked seen by its id alone.
                override fun onStoryGroupFinished(groupPosition: Int) {
                    val groupId = storyGroups[groupPosition].id
                    storiesViewModel.setStoryAsSeen(groupId)
                }

                override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
                    // do nothing.
                }
            })
            .withTransitionFrom(view)
            .show()
    }

    /**
     * Kept so that installing the listener again first removes the previous one.
     */
    private var videoScrollListener: RecyclerView.OnScrollListener? = null
    private var spotlightedView:View? = null
    /**
     * The controller reports which video view is currently spotlighted, and the scroll listener
     * measures that view.
     */
    override fun setVideoRecyclerView(videoSpotlightView: View?) {
        this.spotlightedView = videoSpotlightView
    }
    /**
     * Unlike the other sub-pages, cashback passes name, image, id and a premium flag as separate
     * extras.
     */
    override fun onCashbackClick(view: View, premium: CashbackPremium) {
        context?.let {
            val intent = Intent(it, SubPageCashbackBrandsActivity::class.java)
            intent.putExtra("CASHBACK_NAME", premium.name)
            intent.putExtra("CASHBACK_IMAGE", premium.imageWithoutText)
            intent.putExtra("CASHBACK_ID", premium.id)
            intent.putExtra("IS_PREMIUM", true)
            startActivity(intent)
            activity?.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }


    private fun setVideoRecyclerViewListener() {

        // Removing the old listener stops repeated setup calls from stacking listeners on the same
        // RecyclerView.
        if (videoScrollListener != null)
            recyclerView.removeOnScrollListener(videoScrollListener!!)

        videoScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With a spotlighted view 40% visible, 0.4 < 0.5, so all videos are released. At
                // 60% visible they keep playing.
                if (AutoPlayUtils.getViewVisibleHeightPercent(spotlightedView) < 0.5f) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
        recyclerView.addOnScrollListener(videoScrollListener!!)
    }

    override fun onBackPressed(): Boolean {

        // The back press is consumed only while a search is active, which is signalled by the
        // visible clear icon. It then clears the search and reloads the listing. Otherwise false
        // is returned and the press is left to the caller.
        val backHandled = imageViewClear.isVisible()
        if (backHandled) {
            editTextSearch.setText("")
            getBrandListing()
        }
        return backHandled
    }
}
