/*
 * Builds the premium landing page state by merging several separately loaded parts into one
 * PremiumPagesStates value held in a MediatorLiveData. getLandingPages fetches the list of
 * sections and then starts a separate coroutine for each recognized section type. Each of those
 * coroutines registers its own MutableLiveData with the mediator and moves it from Loading to
 * Failed or Loaded. Two paged lists, brands and sub-page items, come from data source factories
 * and also feed the mediator, along with the empty-state LiveData those factories write to. The
 * query bodies are shared state, so setQueryBody and setItemsQueryBody should run before the
 * listing and loading calls that read them.
 */
package com.midarex.foodak2020.ui.premium

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.BrandsBodyQuery
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.models.premium.PremiumLandingPageSection
import com.midarex.foodak2020.models.premium.PremiumLandingPageType
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.brands.BrandsLandingPageDataSourceFactory
import com.midarex.foodak2020.repository.datasource.items.SubPagePremiumItemsDataSourceFactory
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.PremiumAppetitesState
import com.midarex.foodak2020.ui.premium.states.PremiumByCountryState
import com.midarex.foodak2020.ui.premium.states.PremiumCashbackState
import com.midarex.foodak2020.ui.premium.states.PremiumPageSectionsState
import com.midarex.foodak2020.ui.premium.states.PremiumPagesStates
import com.midarex.foodak2020.ui.premium.states.PremiumVideoSpotlightState
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PremiumLandingPageViewModel(private val repository: Repository) :
    BaseViewModel(repository) {

    /**
     * Null until the first getBrandsListing call; it is kept so the previous paged list can be
     * detached from the mediator when a new one is built.
     */
    private var brandsLiveData: LiveData<PagedList<Brand>>? = null
    private var subItemsLiveData: LiveData<PagedList<SubPageItem>>? = null
    /**
     * Holds the merged page state. Each source's emission copies one field of the current value,
     * so fields set by other sources are kept.
     */
    private val landingPageStateLiveData: MediatorLiveData<PremiumPagesStates> =
        MediatorLiveData()
    internal val landingPageSectionsLiveData: MutableLiveData<PremiumPageSectionsState> =
        MutableLiveData()
    private val brandsEmptyStateLiveData: MutableLiveData<BrandsEmptyState> = MutableLiveData()
    internal val premiumAppetitesStateLiveData: MutableLiveData<PremiumAppetitesState> =
        MutableLiveData()
    internal val premiumByCountryStateLiveData: MutableLiveData<PremiumByCountryState> =
        MutableLiveData()
    internal val premiumVideoSpotlightStateLiveData: MutableLiveData<PremiumVideoSpotlightState> =
        MutableLiveData()
    internal val premiumCashbackStateLiveData: MutableLiveData<PremiumCashbackState> =
        MutableLiveData()
    /**
     * Replaced by setQueryBody and given search text by getBrandsListing. Every section loader
     * also reads its isRetail flag, and the cashback loader reads isPremium, so those loads depend
     * on setQueryBody having run first.
     */
    private var brandsBodyQuery = BrandsBodyQuery()
    private var itemsBodyQuery = SubItemsBodyQuery()
    private val itemsEmptyStateLiveData: MutableLiveData<SubItemsEmptyState> = MutableLiveData()


    val landingPageStatesLiveData: LiveData<PremiumPagesStates>
        get() = landingPageStateLiveData

    // Merges every partial state emitted by the given source into the combined page state
    private fun addStateLiveData(liveData: LiveData<*>) {
        // Removing the source first lets it be registered again on later calls.
        // MediatorLiveData.addSource throws when a source is already present with a different
        // observer, and each call here creates a new lambda.
        landingPageStateLiveData.removeSource(liveData)
        landingPageStateLiveData.addSource(liveData) {
            // With no merged value yet, this starts from a default PremiumPagesStates, so the
            // first part to arrive creates the combined value.
            val currentValue = landingPageStateLiveData.value ?: PremiumPagesStates()
            landingPageStateLiveData.value = when (it) {
                is PremiumPageSectionsState -> currentValue.copy(landingPageState = it)
                is BrandsEmptyState -> currentValue.copy(brandsEmptyState = it)
                is PremiumAppetitesState -> currentValue.copy(appetiteState = it)
                is PremiumByCountryState -> currentValue.copy(byCountryState = it)
                is PremiumVideoSpotlightState -> currentValue.copy(videoSpotlightState = it)
                is SubItemsEmptyState -> currentValue.copy(subPageItemsEmptyState = it)
                is PremiumCashbackState -> currentValue.copy(cashback = it)

                else -> PremiumPagesStates()
            }
        }
    }

    /**
     * Replaces the whole brands query, so any earlier search text is dropped until
     * getBrandsListing sets it again.
     */
    fun setQueryBody(
        filterType: FilterType? = null,
        cuisineId: Long? = null,
        isPremium: Boolean = false,
        isRetail: Boolean = false
    ) {
        brandsBodyQuery = BrandsBodyQuery(
            filterType,
            cuisineId,
            isRetail = isRetail,
            isPremium = isPremium
        )
    }

    /**
     * Each call builds a new paged list for the current query. For example, searching "pi" and
     * then "piz" creates two factories, and only the second stays attached to the mediator.
     */
    fun getBrandsListing(query: String = "") {
        brandsBodyQuery = brandsBodyQuery.copy(query = query)
        // Detaches the previous paged list so results for an older query no longer reach the
        // merged state.
        brandsLiveData?.let { landingPageStateLiveData.removeSource(it) }
        // Loads 24 items per page and 30 on the first load, and fetches more when within 30 items
        // of the end. With placeholders enabled, positions not yet loaded appear as null entries
        // in the list.
        brandsLiveData = BrandsLandingPageDataSourceFactory(
            repository = repository,
            statesLiveData = brandsEmptyStateLiveData,
            coroutineScope = viewModelScope,
            bodyQuery = brandsBodyQuery
        ).toLiveData(
            Config(
                pageSize = 24,
                enablePlaceholders = true,
                initialLoadSizeHint = 30,
                prefetchDistance = 30
            )
        )
        // The factory reports empty or non-empty results through brandsEmptyStateLiveData, which
        // is merged like any other part.
        addStateLiveData(brandsEmptyStateLiveData)
        landingPageStateLiveData.removeSource(brandsLiveData!!)
        // Copies the list onto the existing merged value only. If no other part has emitted yet,
        // currentValue is null and the merged value is set to null.
        landingPageStateLiveData.addSource(brandsLiveData!!) {
            val currentValue = landingPageStateLiveData.value
            landingPageStateLiveData.value = currentValue?.copy(brandsList = it)
        }
    }

    fun getLandingPages() {
        // Runs on Dispatchers.Main because LiveData.value may only be set from the main thread;
        // each section loader below does the same.
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(landingPageSectionsLiveData)

            val currentValue = landingPageSectionsLiveData.value
            // Keeps the previous sections state as the base, so the Loading, Failed and Loaded
            // values all derive from the value seen before this load.
            val items = currentValue?.copy() ?: PremiumPageSectionsState()

            landingPageSectionsLiveData.value = items.copy(state = AsyncState.Loading)
            // The trailing lambda receives the failure and stores Failed with a retry action that
            // reruns this whole load. If the response or its body is null, the branch below does
            // nothing and leaves whatever state the lambda set.
            val response = repository.getPremiumLandingPages(
                isRetail = brandsBodyQuery.isRetail
            ) {
                landingPageSectionsLiveData.value = items.copy(
                    state = AsyncState.Failed(
                        failed = it,
                        action = { getLandingPages() }
                    )
                )
            }


            response?.body?.let {
                val body = it.items ?: arrayListOf()
                // Each recognized section type starts its own loader coroutine, and types that are
                // not matched are skipped here but still kept in the Loaded list below. Each
                // restaurant and retail pair shares one loader, which picks retail or not from
                // brandsBodyQuery.
                body.forEach { item ->
                    when (item.type
                    ) {
                        PremiumLandingPageType.RESTAURANTS_APPETITE_LIST, PremiumLandingPageType.RETAIL_APPETITE_LIST -> getPremiumAppetiteItems(
                            item
                        )
                        PremiumLandingPageType.RETAIL_BY_COUNTRY_LIST, PremiumLandingPageType.RESTAURANTS_BY_COUNTRY_LIST -> getPremiumCountryItems(
                            item
                        )
                        PremiumLandingPageType.RETAIL_VIDEO_SPOTLIGHTS, PremiumLandingPageType.RESTAURANTS_VIDEO_SPOTLIGHTS -> getPremiumVideoSpotlights(
                            item
                        )

                        PremiumLandingPageType.RESTAURANT_CASHBACK, PremiumLandingPageType.RETAIL_CASHBACK -> getPremiumCashback(item)
                        else -> {
                        }
                    }
                }

                // Set as soon as the loaders are launched, without waiting for them, because each
                // loader runs in its own coroutine.
                landingPageSectionsLiveData.value =
                    items.copy(state = AsyncState.Loaded(body))
            }
        }
    }

    /**
     * Loads the appetite entries for one section and publishes them through
     * premiumAppetitesStateLiveData into the merged state.
     */
    private fun getPremiumAppetiteItems(section: PremiumLandingPageSection) {
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(premiumAppetitesStateLiveData)

            val currentValue = premiumAppetitesStateLiveData.value
            // An existing state is reused and keeps its original section; the passed section is
            // used only on the first load.
            val items = currentValue?.copy() ?: PremiumAppetitesState(section)
            premiumAppetitesStateLiveData.value = items.copy(state = AsyncState.Loading)
            val response = repository.getPremiumAppetite(
                isRetail = brandsBodyQuery.isRetail
            ) {
                // Retry reruns getLandingPages, which reloads every section and not just this one.
                premiumAppetitesStateLiveData.value = items.copy(
                    state = AsyncState.Failed(
                        failed = it,
                        action = { getLandingPages() }
                    )
                )
            }

            response?.body?.let {
                // A null items list becomes an empty list, so Loaded always carries a list.
                premiumAppetitesStateLiveData.value =
                    items.copy(state = AsyncState.Loaded(it.items ?: arrayListOf()))
            }
        }
    }

    /**
     * Follows the same Loading, Failed, Loaded flow as the appetite loader, but also passes
     * isPremium from the brands query.
     */
    private fun getPremiumCashback(section: PremiumLandingPageSection) {
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(premiumCashbackStateLiveData)

            val currentValue = premiumCashbackStateLiveData.value
            val items = currentValue?.copy() ?: PremiumCashbackState(section)
            premiumCashbackStateLiveData.value = items.copy(state = AsyncState.Loading)
            val response = repository.getPremiumCashback(
                isRetail = brandsBodyQuery.isRetail,
                isPremium = brandsBodyQuery.isPremium
            ) {
                premiumCashbackStateLiveData.value = items.copy(
                    state = AsyncState.Failed(
                        failed = it,
                        action = { getLandingPages() }
                    )
                )
            }

            response?.body?.let {
                premiumCashbackStateLiveData.value =
                    items.copy(state = AsyncState.Loaded(it.items ?: arrayListOf()))
            }
        }
    }

    /**
     * Follows the same flow as getPremiumAppetiteItems for the by-country section, including a
     * retry that reloads the whole page.
     */
    private fun getPremiumCountryItems(section: PremiumLandingPageSection) {
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(premiumByCountryStateLiveData)
            val currentValue = premiumByCountryStateLiveData.value
            val items = currentValue?.copy() ?: PremiumByCountryState(section)
            premiumByCountryStateLiveData.value = items.copy(state = AsyncState.Loading)
            val response = repository.getPremiumByCountry(isRetail = brandsBodyQuery.isRetail) {
                premiumByCountryStateLiveData.value = items.copy(
                    state = AsyncState.Failed(
                        failed = it,
                        action = { getLandingPages() }
                    )
                )
            }

            response?.body?.let {
                premiumByCountryStateLiveData.value =
                    items.copy(state = AsyncState.Loaded(it.items ?: arrayListOf()))
            }
        }
    }

    /**
     * Follows the same flow as getPremiumAppetiteItems for the video spotlight section.
     */
    private fun getPremiumVideoSpotlights(section: PremiumLandingPageSection) {
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(premiumVideoSpotlightStateLiveData)
            val currentValue = premiumVideoSpotlightStateLiveData.value
            val items = currentValue?.copy() ?: PremiumVideoSpotlightState(section)
            premiumVideoSpotlightStateLiveData.value = items.copy(state = AsyncState.Loading)
            val response = repository.getPremiumVideoSpotlight(isRetail = brandsBodyQuery.isRetail) {
                premiumVideoSpotlightStateLiveData.value = items.copy(
                    state = AsyncState.Failed(
                        failed = it,
                        action = { getLandingPages() }
                    )
                )
            }

            response?.body?.let {
                premiumVideoSpotlightStateLiveData.value =
                    items.copy(state = AsyncState.Loaded(it.items ?: arrayListOf()))
            }
        }
    }

    /**
     * Replaces the whole items query, so any earlier search text is dropped until
     * getSubItemsListing sets it again.
     */
    fun setItemsQueryBody(
        appetiteId: Long,
        isRetail: Boolean
    ) {
        itemsBodyQuery = SubItemsBodyQuery(
            appetiteId = appetiteId,
            isRetail = isRetail
        )
    }


    /**
     * Mirrors getBrandsListing for sub-page items, using itemsBodyQuery and
     * itemsEmptyStateLiveData.
     */
    fun getSubItemsListing(query: String = "") {
        itemsBodyQuery = itemsBodyQuery.copy(query = query)
        subItemsLiveData?.let { landingPageStateLiveData.removeSource(it) }
        // Uses smaller pages than the brands list: 10 items per page, 20 on the first load, and
        // the next page is requested when within 2 items of the end.
        subItemsLiveData = SubPagePremiumItemsDataSourceFactory(
            repository = repository,
            statesLiveData = itemsEmptyStateLiveData,
            coroutineScope = viewModelScope,
            bodyQuery = itemsBodyQuery
        ).toLiveData(
            Config(
                pageSize = 10,
                enablePlaceholders = true,
                initialLoadSizeHint = 20,
                prefetchDistance = 2
            )
        )
        addStateLiveData(itemsEmptyStateLiveData)
        landingPageStateLiveData.removeSource(subItemsLiveData!!)
        // Like the brands observer, this writes the list only into an existing merged value.
        landingPageStateLiveData.addSource(subItemsLiveData!!) {
            val currentValue = landingPageStateLiveData.value
            landingPageStateLiveData.value = currentValue?.copy(subPageItemsList = it)
        }
    }
}
