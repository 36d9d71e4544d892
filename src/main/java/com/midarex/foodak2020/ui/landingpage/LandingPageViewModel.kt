/*
 * Merges several separate loading states into one LandingPagesStates stream that the screen
 * observes. Each loader writes to its own LiveData: landing sections, one LiveData per section,
 * the video spotlight, and paged brands and sub-items with their empty states. Each of these is
 * registered as a source of a MediatorLiveData, and every emission copies the latest combined
 * state with one field replaced. setQueryBody should run before getBrandsListing or
 * getVideoFiltered, and setItemsQueryBody before getSubItemsListing, because those calls read the
 * stored queries. Announcements are published separately.
 */
package com.midarex.foodak2020.ui.landingpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.BrandsBodyQuery
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.landingpage.SubItemsBodyQuery
import com.midarex.foodak2020.models.landingpage.SubPageItem
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.brands.BrandsLandingPageDataSourceFactory
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import com.midarex.foodak2020.ui.premium.states.LandingPageSectionsState
import com.midarex.foodak2020.ui.premium.states.SubItemsEmptyState
import com.midarex.foodak2020.ui.subpage.datasource.SubpageItemDataSourceFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LandingPageViewModel(
    private val repository: Repository
) : BaseViewModel(repository) {

    private val landingPageStateLiveData = MediatorLiveData<LandingPagesStates>()
    val landingPageStatesLiveData: LiveData<LandingPagesStates>
        get() = landingPageStateLiveData

    /**
     * The source is removed before it is added because addSource throws if the same LiveData is
     * already attached with a different observer, and every call here creates a new lambda.
     * Callers can therefore re-register a source on every reload.
     */
    private fun addStateLiveData(liveData: LiveData<*>) {
        landingPageStateLiveData.removeSource(liveData)
        landingPageStateLiveData.addSource(liveData) { state ->
            val prevState = landingPageStateLiveData.value ?: LandingPagesStates()
            // Each state type replaces only its own slot in a copy of the previous combined state,
            // or a default one when nothing has been emitted yet. A value of any other type resets
            // the whole combined state to defaults.
            landingPageStateLiveData.value = when (state) {
                is LandingPageSectionsState -> prevState.copy(landingPageState = state)
                is BrandsEmptyState          -> prevState.copy(brandsEmptyState = state)
                is SubItemsEmptyState        -> prevState.copy(subPageItemsEmptyState = state)
                is VideoSpotlightState       -> prevState.copy(videoSpotlightState = state)
                is SectionState              -> prevState.updateSectionState(state)
                else -> LandingPagesStates() }
        }
    }

    internal val landingPageSectionsLiveData = MutableLiveData<LandingPageSectionsState>()
    private val brandsEmptyStateLiveData = MutableLiveData<BrandsEmptyState>()
    /**
     * Holds the per-section LiveData created by the last getLandingPages, so a reload can detach
     * them from the mediator before building new ones.
     */
    private val sectionStatesList = ArrayList<MutableLiveData<SectionState>>()

    /**
     * Kept so that the previous paged LiveData can be detached from the mediator when a listing is
     * rebuilt with a new query.
     */
    private var brandsLiveData: LiveData<PagedList<Brand>>? = null
    private var subItemsLiveData: LiveData<PagedList<SubPageItem>>? = null

    private val mutableAnnouncementStateLiveData = MutableLiveData<AnnouncementState>()
    val announcementStateLiveData: LiveData<AnnouncementState>
        get() = mutableAnnouncementStateLiveData

    internal val videoSpotlightStateLiveData = MutableLiveData<VideoSpotlightState>()

    private var brandsBodyQuery = BrandsBodyQuery()
    private var itemsBodyQuery = SubItemsBodyQuery()

    /**
     * Rebuilds brandsBodyQuery from the filter, banner, cuisine and retail flags only. Any search
     * text set earlier is dropped until getBrandsListing copies a new one in.
     */
    fun setQueryBody(
        filterType: FilterType? = null,
        cuisineId: Long? = null,
        isPremium: Boolean = false,
        isRetail: Boolean = false,
        sectionData: SectionData? = null,
        restaurantBannerId: Long? = null
    ) {
        brandsBodyQuery =
            BrandsBodyQuery(
                filterType = filterType,
                restaurantBannerId = restaurantBannerId,
                cuisineId = cuisineId,
                isRetail = isRetail
            )
    }

    fun getAnnouncement() {
        // Runs on the IO dispatcher, so updates use postValue rather than setting value. Loading
        // is posted first. A failure posts Failed with a retry that calls this method again. If a
        // response arrives without a body, the state stays Loading.
        viewModelScope.launch(Dispatchers.IO) {
            mutableAnnouncementStateLiveData.postValue(AnnouncementState(AsyncState.Loading))
            val response =
                repository.getAnnouncement {
                    mutableAnnouncementStateLiveData.postValue(
                        AnnouncementState(
                            AsyncState.Failed(it, { getAnnouncement() })
                        )
                    )
                }
            response?.let {
                it.body?.let { announcement ->
                    mutableAnnouncementStateLiveData.postValue(AnnouncementState(AsyncState.Loaded(announcement)))
                }
            }
        }
    }

    private val itemsEmptyStateLiveData = MutableLiveData<SubItemsEmptyState>()

    /**
     * Each call builds a new data source factory from the current brandsBodyQuery, with the search
     * text merged in. The first load asks for 30 items, later pages hold 24, and the next page is
     * fetched when 30 items remain.
     */
    fun getBrandsListing(query: String = "") {
        brandsBodyQuery = brandsBodyQuery.copy(query = query)
        brandsLiveData?.let { landingPageStateLiveData.removeSource(it) }
        brandsLiveData = BrandsLandingPageDataSourceFactory(
            repository,
            brandsEmptyStateLiveData,
            viewModelScope,
            brandsBodyQuery
        ).toLiveData(
            PagedList.Config.Builder().apply {
                setEnablePlaceholders(true)
                setInitialLoadSizeHint(30)
                setPrefetchDistance(30)
                setPageSize(24)
            }.build()
        )
        addStateLiveData(brandsEmptyStateLiveData)
        landingPageStateLiveData.removeSource(brandsLiveData!!)
        // The paged list is copied only into an existing combined state. If no other source has
        // emitted yet, prevState is null and the mediator value is set to null.
        landingPageStateLiveData.addSource(brandsLiveData!!) {
            val prevState = landingPageStateLiveData.value
            landingPageStateLiveData.value = prevState?.copy(brandsList = it)
        }
    }

    fun getLandingPages() {
        // Runs on Main, so values are assigned directly and observers see each step in order.
        viewModelScope.launch(Dispatchers.Main) {
            addStateLiveData(landingPageSectionsLiveData)
            // prevStates is a snapshot taken before loading, and every later state is derived from
            // it. The first positional copy argument is the async state.
            val prevStates = landingPageSectionsLiveData.value?.copy() ?: LandingPageSectionsState()
            landingPageSectionsLiveData.value = prevStates.copy(AsyncState.Loading)
            val response = repository.getLandingPages {
                landingPageSectionsLiveData.value =
                    prevStates.copy(AsyncState.Failed(it, { getLandingPages() }))
            }
            response?.let { it ->
                it.body?.let { list ->
                    val items = list.items ?: ArrayList()
                    // Old section sources are detached and forgotten before new ones are created,
                    // so sections from a previous load stop writing into the combined state.
                    for(data in sectionStatesList) {
                        landingPageStateLiveData.removeSource(data)
                    }
                    sectionStatesList.clear()
                    for( item in items ) {
                        // Each section starts as Loading with its section item attached.
                        // getSectionList relies on this initial value being non-null.
                        val liveData = MutableLiveData(SectionState(AsyncState.Loading, item))
                        sectionStatesList.add(liveData)
                        addStateLiveData(liveData)
                        getSectionList(liveData)
                    }
                    // The section list is marked Loaded as soon as the per-section requests are
                    // launched, without waiting for them to finish.
                    landingPageSectionsLiveData.value = prevStates.copy(AsyncState.Loaded(items))
                }
            }
        }
    }


    /**
     * Requires liveData to hold a value. The state captured here is reused for every later update,
     * so the section item stays the same. A failure's retry reloads the whole landing page, not
     * just this section.
     */
    private fun getSectionList(liveData: MutableLiveData<SectionState>) {
        val state = liveData.value!!
        liveData.value = state.copy(AsyncState.Loading)
        viewModelScope.launch(Dispatchers.Main) {
            val response = repository.getSectionList(state.section.type) {
                liveData.value = state.copy(AsyncState.Failed(it, { getLandingPages() }))
            }
            response?.let { it ->
                it.body?.let { list ->
                    val items = list.items ?: ArrayList()
                    // Items are ordered by sequence, and then inactive ones are dropped. For
                    // example, sequences 3, 1, 2 with item 2 inactive give items 1 and 3, in that
                    // order.
                    val iterable = items.sortedWith(Comparator { a, b ->
                        compareValues(a.sequence, b.sequence)
                    })
                    val filtered = iterable.filter { it.active }
                    liveData.value = state.copy(AsyncState.Loaded(filtered))
                }
            }
        }
    }

    fun getVideoFiltered() {
        // Does nothing unless setQueryBody has supplied a filterType. The filter's value is what
        // gets sent to the repository.
        val filterType = brandsBodyQuery.filterType ?: return
        addStateLiveData(videoSpotlightStateLiveData)
        val prevState = videoSpotlightStateLiveData.value ?: VideoSpotlightState()
        videoSpotlightStateLiveData.value = prevState.copy(AsyncState.Loading)
        viewModelScope.launch(Dispatchers.Main) {
            val response = repository.getVideosFiltered(filterType.value) {
                videoSpotlightStateLiveData.value =
                    prevState.copy(AsyncState.Failed(it, { getVideoFiltered() }))
            }
            response?.let { it ->
                it.body?.let { list ->
                    val items = list.items ?: ArrayList()
                    // Uses the same sequence ordering and active-only filtering as the section
                    // lists.
                    videoSpotlightStateLiveData.value = prevState.copy(
                        AsyncState.Loaded(items.sortedWith(Comparator { a, b ->
                            compareValues(a.sequence, b.sequence)
                        }).filter {i -> i.active })
                    )
                }
            }
        }
    }

    fun setItemsQueryBody(data: SectionData) {
        // Replaces the whole items query, so any earlier search text is cleared.
        itemsBodyQuery = SubItemsBodyQuery(sectionData = data)
    }

    /**
     * Works like getBrandsListing but for sub-page items, using the same paging configuration and
     * its own empty-state LiveData.
     */
    fun getSubItemsListing(query: String = "") {
        itemsBodyQuery = itemsBodyQuery.copy(query = query)
        subItemsLiveData?.let { landingPageStateLiveData.removeSource(it) }
        subItemsLiveData = SubpageItemDataSourceFactory(
            repository,
            itemsEmptyStateLiveData,
            viewModelScope,
            itemsBodyQuery
        ).toLiveData(
            PagedList.Config.Builder().apply {
                setEnablePlaceholders(true)
                setInitialLoadSizeHint(30)
                setPrefetchDistance(30)
                setPageSize(24)
            }.build()
        )
        addStateLiveData(itemsEmptyStateLiveData)
        landingPageStateLiveData.removeSource(subItemsLiveData!!)
        // As with brands, the list is stored only when a combined state already exists.
        landingPageStateLiveData.addSource(subItemsLiveData!!) {
            val prevState = landingPageStateLiveData.value
            landingPageStateLiveData.value = prevState?.copy(subPageItemsList = it)
        }
    }
}
