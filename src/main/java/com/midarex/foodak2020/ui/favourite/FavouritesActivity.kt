/*
 * Shows favourite brands in a three-column grid and refetches them on every resume and on
 * pull-to-refresh. The view model does the loading and un-favouriting, and its two state streams
 * drive the loading layout, the empty-state message and error handling here. Only one list
 * LiveData feeds the adapter at a time: favouritesLiveData holds it and is swapped after each
 * fetch or un-favourite. Tapping a brand logs a view event and then opens that brand's details.
 */
package com.midarex.foodak2020.ui.favourite

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.brand.BrandListAdapter
import com.midarex.foodak2020.ui.brand.LoadingListState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import kotlinx.android.synthetic.main.activity_favourites.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavouritesActivity : BaseActivity(R.layout.activity_favourites) {

    private val favouritesViewModel: FavouriteViewModel by viewModel()
    private val eventLogger: EventLogger by inject()
    /**
     * Both callbacks are passed as function references. One opens a brand, and the other
     * un-favourites it from its tile.
     */
    private val favouritesListAdapter = BrandListAdapter(
        ::redirectToBranchDetailsPage,
        onUnFavouriteClicked = ::unfavouriteBrand)

    /**
     * Null until the first fetch. It is kept so its observers can be removed before another source
     * replaces it.
     */
    private var favouritesLiveData: LiveData<*>? = null

    /**
     * Lazy, so it is built on first use, when the layout's views already exist.
     */
    private val emptyStateHandler: EmptyStateHandler by lazy {
        EmptyStateHandler(
            R.string.empty_state_message_favourite,
            R.drawable.ic_empty_favourite,
            textViewEmptyState)
    }

    private val listLoaderHandler: ListLoaderHandler by lazy {
        ListLoaderHandler(
            arrayListOf(loadingLayout))
    }

    private fun redirectToBranchDetailsPage(brand: Brand) {
        // Index 1 of the source values is the source recorded for brands opened from this screen.
        eventLogger.logRestaurantViewed(brand.name.orEmpty(), brand.cuisineName.orEmpty(),
            EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[1])
        launchBrandDetailsActivity(brand)
    }

    /**
     * Un-favouriting goes through addFavourite with the state false. The tapped view travels with
     * the request.
     */
    private fun unfavouriteBrand(clickView: View, brand: Brand) {
        favouritesViewModel.addFavourite(
            FavouritingViewModel(clickView, brand.id, false),
            brand.name.orEmpty())
    }

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, enableBackButton = true)

        textViewToolbarTitle.setText(R.string.favourites_title)

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,
            R.color.colorAccent))

        swipeRefreshLayout.setOnRefreshListener {
            // This clears brandsLiveData observers, which an earlier un-favourite may have
            // attached. getFavourites then drops the previous fetch's observer.
            favouritesViewModel.brandsLiveData.removeObservers(this)
            getFavourites()
        }

        // Three columns per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = favouritesListAdapter

        favouritesViewModel.favouritesStateLiveData.observe(this, Observer {
            handleFavouritesState(it)
        })
        favouritesViewModel.favouriteActionStateLiveData.observe(this, EventObserver {
            handFavouriteAction(it)
        })
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after setupViews on first launch, so that is when the initial fetch
        // happens.
        getFavourites()
    }

    private fun getFavourites() {
        // The new source is fetched before the old one is unobserved and replaced. Otherwise two
        // LiveData objects could both submit lists to the adapter.
        val liveData = favouritesViewModel.getFavourites()
        favouritesLiveData?.removeObservers(this)
        favouritesLiveData = liveData
        liveData.observe(this, Observer {
            favouritesListAdapter.submitList(it)
        })
    }

    private fun handleFavouritesState(favouritesState: LoadingListState) {
        when (favouritesState.state) {
            AsyncState.Init -> {
                showEmptyList(false)
                showLoadingList(false)
            }
            AsyncState.Loading -> {
                showEmptyList(false)
                showLoadingList(true)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                // The Loaded result is passed straight through as the empty-state flag, so true
                // shows the empty message.
                showEmptyList(shouldShow = favouritesState.state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                // The empty or error state appears only when the adapter holds no items. A list
                // already on screen stays visible, and handleError deals with the failure.
                showEmptyList(shouldShow = favouritesListAdapter.itemCount == 0, throwable = favouritesState.state.failed)
                handleError(favouritesState.state.failed, favouritesState.state.action)
            }
        }
    }

    /**
     * Reacts to the state of an un-favourite request, in the same way the list loading states are
     * handled above.
     */
    private fun handFavouriteAction(favouriteState: FavouriteState) {
        when (favouriteState.state) {
            AsyncState.Init -> {
                showLoadingFavourite(false)
                showEmptyList(false)
            }
            AsyncState.Loading -> {
                showLoadingFavourite(true)
                showEmptyList(false)
            }
            is AsyncState.Loaded<*> -> {
                showLoadingFavourite(false)
                // The view model rebuilt the list after the change: show the new one.
                favouritesLiveData?.removeObservers(this)
                favouritesLiveData = favouritesViewModel.brandsLiveData
                favouritesViewModel.brandsLiveData.observe(this, Observer { favouritesListAdapter.submitList(it) })
            }
            is AsyncState.Failed -> {
                showLoadingFavourite(false)
                showEmptyList(shouldShow = favouritesListAdapter.itemCount == 0, throwable = favouriteState.state.failed)
                handleError(favouriteState.state.failed, favouriteState.state.action)
            }
        }
    }

    private fun showEmptyList(shouldShow: Boolean, throwable: Throwable? = null) {
        // The favourites label and the empty state are never shown together.
        textViewFavoriteLabel.visibility =
            if (shouldShow) View.GONE else View.VISIBLE
        emptyStateHandler.showEmptyList(shouldShow, throwable)
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // During pull-to-refresh, the swipe indicator replaces the loading layout. For example,
        // Loading while refreshing keeps the layout hidden and the label visible. The following
        // Loaded calls this with false, which turns the swipe indicator off.
        textViewFavoriteLabel.visibility =
            if (shouldShow && !swipeRefreshLayout.isRefreshing) View.GONE else View.VISIBLE
        listLoaderHandler.showLoading(
            shouldShow && !swipeRefreshLayout.isRefreshing
        )
        if (!shouldShow && swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun showLoadingFavourite(shouldShow: Boolean) {

    }
}
