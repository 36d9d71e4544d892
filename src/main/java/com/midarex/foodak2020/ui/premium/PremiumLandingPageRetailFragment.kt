/*
 * Shows the premium retail landing page as a two-column Epoxy grid, with a paged stories row, a
 * brand search bar, pull-to-refresh and a stop rule for the spotlighted video. setupViews
 * registers observers before anything is loaded. Landing-page states go both to the controller for
 * rendering and to handleStates, which only reacts to failures. Each stories paging snapshot is
 * submitted to the adapter and then triggers a controller rebuild. fetchData reloads stories,
 * sections and the brand listing for the current search text. Click callbacks from the controller
 * open sub-page activities with a fade transition.
 */
package com.midarex.foodak2020.ui.premium

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jzvd.Jzvd
import com.airbnb.epoxy.EpoxyRecyclerView
import com.google.android.material.textfield.TextInputEditText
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
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PremiumLandingPageRetailFragment() : BaseFragment(R.layout.fragment_premium_landing_page, enableBackClickOverride = true),
    LandingPageClickListener {

    /**
     * Handed over by the controller through setVideoRecyclerView; the scroll listener measures how
     * much of this view is visible.
     */
    private var spotlightedView: View? = null
    /**
     * Kept so setVideoRecyclerViewListener can remove the previous listener before adding a new
     * one, which stops listeners from piling up if setup runs again.
     */
    private var videoScrollListener: RecyclerView.OnScrollListener? = null
    private val eventLogger: EventLogger by inject()

    private val landingPageViewModel: PremiumLandingPageViewModel by viewModel()

    override fun onCashbackClick(view: View, data: CashbackPremium) {
        // The context check keeps requireContext from throwing when the fragment is detached; in
        // that case the click is silently ignored. The same guard appears in the other click
        // handlers.
        if (context != null) {
            startActivity(Intent(
                requireContext(),
                SubPageCashbackBrandsActivity::class.java
            ).apply {
                putExtra("CASHBACK_NAME", data.name)
                putExtra("CASHBACK_IMAGE", data.imageWithoutText)
                putExtra("CASHBACK_ID", data.id)
                // Marks the cashback sub-page as premium, matching the isPremium = true used for
                // brand details below.
                putExtra("IS_PREMIUM", true)
            })
            // Must follow startActivity to replace the default activity animation with a fade; the
            // other sub-page launches repeat this.
            activity?.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

    override fun onByCountryBrandsClick(view: View, data: PremiumByCountryBrand) {
        if (context != null) {
            startActivity(Intent(
                requireContext(),
                SubPagePremiumBrandActivity::class.java
            ).apply {
                putExtra("data", data)
            })
            activity?.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

    override fun onAppetiteClick(view: View, data: PremiumAppetite) {
        if (context != null) {
            startActivity(Intent(
                requireContext(),
                SubPagePremiumItemsActivity::class.java
            ).apply {
                putExtra("data", data)
            })
            activity?.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

    override fun onRedirectToBrandClick(brand: BrandSectionItem, type: String) {
        // Converts the section item to a Brand so both redirect paths share one launch routine.
        redirectToBranchDetailsPage(brand.toBrandObject(), type)
    }

    override fun redirectToBranchDetailsPage(brand: Brand, type: String) {
                launchBrandDetailsActivity(
                    brand = brand,
                    isPremium = true
                )
    }

    override fun onStoryClick(
        view: ImageView,
        position: Int,
        storyGroups: ArrayList<StoryUser>,
        source: String
    ) {
        // Logs the tap source before opening the viewer.
        eventLogger.logViewStory(
            "story_view_source",
            source
        )
        // Starts at the first story not marked viewed; a null storyDetails counts as unviewed
        // because of the != true test. For example, viewed flags [true, true, false] give index 2,
        // while a fully viewed group gives -1, which falls back to 0 below.
        val initialPositionStory =
            storyGroups[position].stories.indexOfFirst { it.storyDetails?.viewed != true }
        StoriesViewer.Builder(
            requireContext(),
            childFragmentManager,
            storyGroups,
            ShowStoriesFragment::class.java
        ).withStoryStartPosition(if (initialPositionStory >= 0) initialPositionStory else 0)
            .withGroupStartPosition(position)
            .withStoryChangeListener(
                object : OnStoryChangeListener {
                    override fun onStoryPositionChange(
                        groupPosition: Int,
                        storyInsideGroupPosition: Int
                    ) {
                        // Marks each story seen as the viewer moves. A missing storyId becomes 0L,
                        // and the !! throws if the group id is null.
                        storiesViewModel.setStoryAsSeen(
                            storyGroups[groupPosition].id!!,
                            storyGroups[groupPosition].stories[storyInsideGroupPosition].storyDetails?.storyId
                                ?: 0L
                        )
                    }

                    override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {}
                    override fun onStoryGroupFinished(
                        groupPosition: Int
                    ) {
                        // When a whole group has been played, the group itself is marked seen by
                        // id.
                        storiesViewModel.setStoryAsSeen(storyGroups[groupPosition].id!!)
                    }

                }
            )
            .withTransitionFrom(view)
            .show()
    }
    /**
     * Must be declared above premiumLandingPageController, because properties initialize in order
     * and the controller takes this adapter in its constructor. Placed below it, the controller
     * would receive null. Index 9 picks this screen's story-source label from the logger's list.
     */
    private val storiesAdapter: StoriesWithProfileListAdapter = StoriesWithProfileListAdapter(
        this::onStoryClick,
        EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[9]
    )
    internal val storiesViewModel: StoriesMainViewModel by viewModel()


    private val premiumLandingPageController = PremiumLandingPageController(
        this,
        storiesAdapter
    )

    override fun setupViews(rootView: View) {
        // Null emissions are skipped. Each non-null state is rendered by the controller first and
        // then checked for errors.
        landingPageViewModel.landingPageStatesLiveData.observe(this) {
            it?.let { states ->
                premiumLandingPageController.setData(
                    states
                )
                handleStates(states)
            }
        }

        // Both view models get the same PREMIUM, premium and retail filter, so the stories row and
        // the sections describe the same catalogue.
        landingPageViewModel.setQueryBody(
            filterType = FilterType.PREMIUM,
            isPremium = true,
            isRetail = true
        )
        storiesViewModel.setQueryBody(
            FilterType.PREMIUM,
            isPremium = true,
            isRetail = true
        )
        storiesViewModel.storiesPagingLiveData.observe(this) {
            // Paging data is tied to the fragment lifecycle. requestModelBuild is needed so the
            // controller rebuilds models around the updated stories row.
            storiesAdapter.submitData(lifecycle, it)
            premiumLandingPageController.requestModelBuild()
        }
        setupRecyclerViewAndSearchBar()
        // Runs after the observers are registered, so the first results reach the controller.
        fetchData()
    }

    private fun setupRecyclerViewAndSearchBar() {
        requireView().findViewById<TextInputEditText>(R.id.editTextSearch).hint = getString((R.string.premium_hint_search_retail))

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorAccent
            )
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The swipe spinner is hidden at once and a full reload follows.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            fetchData()
        }
        val manager =
            GridLayoutManager(requireContext(), 2)
        premiumLandingPageController.adapter.registerAdapterDataObserver(
            object :
                RecyclerView.AdapterDataObserver() {
                // When rows are inserted at position 0, for example after a refresh or a new
                // search, the grid jumps to the top so the new first rows are shown instead of the
                // old scroll offset.
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) {
                        manager.scrollToPosition(0)
                    }
                }
            })
        requireView().findViewById<EpoxyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = manager
            setController(premiumLandingPageController)
        }
        setVideoRecyclerViewListener()
        requireView().findViewById<TextInputEditText>(R.id.editTextSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only a non-empty query runs the search and consumes the action. Returning false
                // leaves the editor's default handling in place.
                if (requireView().findViewById<TextInputEditText>(R.id.editTextSearch).text.toString().isNotEmpty()) {
                    getBrandListing()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        requireView().findViewById<TextView>(R.id.editTextSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The clear icon's visibility tracks whether there is text; onBackPressed reads it
                // as the "search active" flag.
                if (requireView().findViewById<TextInputEditText>(R.id.editTextSearch).text.toString().isNotEmpty()){
                    requireView().findViewById<ImageView>(R.id.imageViewClear).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.imageViewClear).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }
        })
        requireView().findViewById<ImageView>(R.id.imageViewClear).setOnClickListener { v: View? ->
            requireView().findViewById<TextInputEditText>(R.id.editTextSearch).setText("")
            getBrandListing()
        }
    }

    private fun fetchData() {
        // Refreshes stories, landing sections and brands together, so a pull-to-refresh updates
        // every part of the page.
        storiesAdapter.refresh()
        landingPageViewModel.getLandingPages()
        getBrandListing()
    }

    private fun getBrandListing() {
        // Stops any playing video before the brand listing changes, so playback does not outlive
        // its row.
        Jzvd.releaseAllVideos()
        val query: String = requireView().findViewById<TextInputEditText>(R.id.editTextSearch).text.toString()
        landingPageViewModel.getBrandsListing(query)
        clearSearchKeyboardFocus()
    }

    private fun clearSearchKeyboardFocus() {
        KeyboardUtils.hideKeyboard(requireActivity())
        // Turning focusable off drops the current focus. Enabling focusableInTouchMode then makes
        // the field focusable again, so a later tap still opens the keyboard.
        requireView().findViewById<TextInputEditText>(R.id.editTextSearch).isFocusable = false
        requireView().findViewById<TextInputEditText>(R.id.editTextSearch).isFocusableInTouchMode = true
    }

    private fun handleStates(states: PremiumPagesStates) {
        // Brand errors are handled before section errors. A null brandsEmptyState reaches the when
        // as null and does nothing.
        handleBrandsState(states.brandsEmptyState)

        handleLandingPageSectionsState(
            states.landingPageState
        )

    }

    private fun handleBrandsState(brandsState: BrandsEmptyState?) {
        when (val state = brandsState?.state) {
            is AsyncState.Failed -> handleError(state.failed)
        }
    }

    private fun handleLandingPageSectionsState(stateHolder: PremiumPageSectionsState) {
        // Loading and success states are not handled here; only a Failed state is passed to
        // handleError.
        when (val state = stateHolder.state) {
            is AsyncState.Failed -> handleError(state.failed)
        }
    }


    override fun setVideoRecyclerView(videoSpotlightView: View?) {
        // The controller calls this with the currently spotlighted video view, or null.
        spotlightedView = videoSpotlightView
    }

    private fun setVideoRecyclerViewListener() {
        // Detaches the old listener first so repeated setup leaves exactly one listener attached.
        videoScrollListener?.let {
            requireView().findViewById<EpoxyRecyclerView>(R.id.recyclerView).removeOnScrollListener(
                videoScrollListener!!
            )
        }

        // Stop playback once the spotlighted video is less than half visible
        videoScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // With a threshold of 0.50, a 400 px view showing 150 px (0.375) stops all videos,
                // while one showing 250 px (0.625) keeps playing.
                if (AutoPlayUtils.getViewVisibleHeightPercent(
                        spotlightedView
                    ) < 0.50F) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
        requireView().findViewById<EpoxyRecyclerView>(R.id.recyclerView).addOnScrollListener(
            videoScrollListener!!
        )
    }

    override fun onBackPressed(): Boolean {
        // Search counts as active whenever the clear icon is visible.
        val isSearching = requireView().findViewById<ImageView>(R.id.imageViewClear).isVisible()

        if (isSearching) {
           requireView().findViewById<TextInputEditText>(R.id.editTextSearch).setText("")
            getBrandListing()
        }

        // True means the press was used to clear the search and reload the unfiltered listing.
        // False leaves the press unhandled here.
        return isSearching
    }
}
