/*
 * Serves a paged list of favourite brands and toggles a brand's favourite flag through the
 * repository. getFavourites builds paged LiveData from BrandDataSourceFactory with favourite =
 * true, and the factory reports list loading progress into favouritesStateLiveData. addFavourite
 * posts Loading, then either Failed with a retry or Loaded, each wrapped in Event. On success it
 * logs analytics and calls getFavourites again to rebuild the list.
 */
package com.midarex.foodak2020.ui.favourite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.favourites.FavouriteBrandRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.brand.BrandDataSourceFactory
import com.midarex.foodak2020.ui.brand.LoadingListState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavouriteViewModel(private val repository: Repository) : BaseViewModel(repository) {
    private val _favouritesStateLiveData = MutableLiveData<LoadingListState>()
    val favouritesStateLiveData: LiveData<LoadingListState>
        get() = _favouritesStateLiveData

    /**
     * Being lateinit, it throws if read before getFavourites runs; each call replaces it, so
     * callers must observe the instance returned.
     */
    lateinit var brandsLiveData: LiveData<PagedList<Brand>>

    fun getFavourites(): LiveData<PagedList<Brand>> {
        val factory = BrandDataSourceFactory.create(repository, _favouritesStateLiveData,
                viewModelScope, favourite = true)
        // The first load asks for 20 items and later pages for 10, and the next page is fetched
        // once within 2 items of the end.
        brandsLiveData = factory.toLiveData(PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20)
                .setPrefetchDistance(2)
                .setPageSize(10)
                .build())
        return brandsLiveData
    }

    private val _favouriteActionStateLiveData = MutableLiveData<Event<FavouriteState>>()
    val favouriteActionStateLiveData: LiveData<Event<FavouriteState>>
        get() = _favouriteActionStateLiveData

    fun addFavourite(model: FavouritingViewModel, brandName: String) {
        // This runs off the main thread, which is why every update uses postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.Default) {
            _favouriteActionStateLiveData.postValue(Event(FavouriteState(AsyncState.Loading)))
            repository.addFavourite(FavouriteBrandRequestBody(model.brandId), model.favouriteState) {
                // on failure, offer a retry of the same request
                _favouriteActionStateLiveData.postValue(Event(FavouriteState(AsyncState.Failed(it) {
                    addFavourite(model, brandName)
                })))
            }?.let {
                eventLogger.logFavorites(brandName, model.favouriteState)
                // Index 0 is logged when favouriteState is true, and index 1 otherwise.
                eventLogger.logRestaurantPossibleActions(if (model.favouriteState) EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[0]
                else EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[1])
                getFavourites()
                _favouriteActionStateLiveData.postValue(Event(FavouriteState(AsyncState.Loaded(model))))
            }
        }
    }
}
