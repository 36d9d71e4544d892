/*
 * Runs restaurant (brand) and menu-item searches and reports their progress through a single
 * LiveData stream. search() stores the query and, unless the query and all filters are empty,
 * starts an IO coroutine that picks brand or item search from the searchBrands flag. Each search
 * logs an event, finds the user's zone, posts Loading, sends a request body built from the current
 * filters, and then posts either Failed with a retry action or Loaded. The setters for search
 * type, cuisines and tags change shared state that is read when a request is sent and again when
 * its response arrives.
 */
package com.midarex.foodak2020.ui.searchrestaurants.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.SearchBrandsRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.searchrestaurants.SelectableItem
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel(private val repository: Repository) :
    BaseViewModel(repository) {

    /**
     * States are posted from background threads with postValue, which delivers them to observers
     * on the main thread.
     */
    private val _searchStateLiveData: MutableLiveData<Event<SearchState>> = MutableLiveData()
    val searchStateLiveData: LiveData<Event<SearchState>> get() = _searchStateLiveData
    /**
     * Holds the latest query; it is compared with the copy captured by each request to spot
     * responses that are out of date.
     */
    private var queryText: String = ""

    var searchBrands = true //brand mode by default

    private var currentCuisines: String? = null
    private var currentTags: String? = null

    /**
     * Returns false and starts nothing only when the query is empty and both filters are null or
     * empty; for example, search("") with a tag set still runs and returns true.
     */
    fun search(query: String): Boolean {
        queryText = query
        if (query.isEmpty()
            && currentCuisines.isNullOrEmpty()
            && currentTags.isNullOrEmpty()
        ) {
            return false
        }
        // The flag is read inside the coroutine, so the mode that applies is the one set when the
        // coroutine runs.
        viewModelScope.launch(Dispatchers.IO) {

            if (searchBrands) {
                searchBrands(queryText)
                return@launch
            }

            searchItems(queryText)
        }
        return true
    }

    private suspend fun searchBrands(queryText: String) {
        eventLogger.logSearchAlgolia("restaurant_tab", queryText)

        val userLocation = repository.getUserLocation()
        // A zone on the saved address takes precedence over locationZoneId, and the value is null
        // when there is no saved location.
        val userLocationZoneId: Long? = userLocation?.address?.zone?.zoneId ?: userLocation?.locationZoneId

        _searchStateLiveData.postValue(
            Event(
                SearchState(
                    AsyncState.Loading
                )
            )
        )
        // The query and filters are captured before the network call so that, once the response
        // arrives, they can be compared with the state at that moment.
        val query = queryText
        val selectedCuisines = currentCuisines
        val selectedTags = currentTags
        val savedQuery = queryText
        // Cuisines always go in the generic field, and also in the Arabic field when the language
        // is "ar" or in the English field otherwise.
        val englishCuisines = if (getLanguage() == "ar") null else selectedCuisines
        val arabicCuisines = if (getLanguage() == "ar") selectedCuisines else null
        val body =
            SearchBrandsRequestBody(
                query = savedQuery,
                cuisines = selectedCuisines,
                cuisinesEn = englishCuisines,
                cuisinesAr = arabicCuisines,
                tags = selectedTags,
                zoneId = userLocationZoneId
            )
        // Loaded is posted only when the response body and its item list are both non-null.
        repository.searchRestaurants(body) { e ->
            _searchStateLiveData.postValue(
                Event(
                    SearchState(
                        AsyncState.Failed(e) {
                            viewModelScope.launch(Dispatchers.IO) {
                                // This uses the parameter, not the property, so a retry repeats
                                // the original query but reads whatever filters are current at
                                // that time.
                                searchBrands(queryText)
                            }
                        }
                    )
                )
            )
        }?.body?.items?.let { items ->
            // true when the filters have not changed since this request was sent
            val isCurrent = query == this.queryText && selectedCuisines == currentCuisines && selectedTags == currentTags
            // true marks the results as brands, and isCurrent is false when the query or filters
            // changed while the request was running.
            _searchStateLiveData.postValue(
                Event(
                    SearchState(
                        AsyncState.Loaded(items),
                        true,
                        isCurrent
                    )
                )
            )
        }
    }

    private suspend fun searchItems(queryText: String) {
        eventLogger.logSearchAlgolia("ITEMS_tab", queryText)

        val userLocation = repository.getUserLocation()
        val userLocationZoneId: Long? = userLocation?.address?.zone?.zoneId ?: userLocation?.locationZoneId

        _searchStateLiveData.postValue(
            Event(
                SearchState(
                    AsyncState.Loading
                )
            )
        )

        val query = queryText
        val selectedCuisines = currentCuisines
        val englishCuisines = if (getLanguage() == "ar") null else selectedCuisines
        val arabicCuisines = if (getLanguage() == "ar") selectedCuisines else null
        // Item search sends no tags, and its freshness check below ignores tags as well.
        val body =
            SearchBrandsRequestBody(
                query = query,
                cuisines = selectedCuisines,
                cuisinesEn = englishCuisines,
                cuisinesAr = arabicCuisines,
                zoneId = userLocationZoneId
            )
        repository.searchItems(body) { e ->
            _searchStateLiveData.postValue(
                Event(
                    SearchState(
                        AsyncState.Failed(e) {
                            viewModelScope.launch(Dispatchers.IO) {
                                searchItems(queryText)
                            }
                        }
                    )
                )
            )
        }?.body?.items?.let { items ->
            _searchStateLiveData.postValue(
                Event(
                    SearchState(
                        AsyncState.Loaded(items),
                        false,
                        query == this.queryText && selectedCuisines == currentCuisines
                    )
                )
            )
        }
    }

    fun setSearchType(restaurant: Boolean) {
        searchBrands = restaurant
    }

    fun setCuisines(cuisines: List<SelectableItem>) {
        // ids are joined with the default ", " separator, so "3" and "7" become "3, 7", and an
        // empty list gives "", which search() treats as no cuisine filter.
        val ids = cuisines.map {
            return@map it.id()
        }.joinToString {
            return@joinToString it
        }
        currentCuisines = ids
    }

    fun setTags(tag: String?) {
        // Passing null or an empty string clears the tag filter.
        currentTags = tag
    }

}
