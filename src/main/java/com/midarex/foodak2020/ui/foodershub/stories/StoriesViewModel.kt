/*
 * Serves four paged story feeds and two one-shot story actions, delete and report, to the UI. Each
 * feed getter builds a new data source factory from the repository, viewModelScope and an
 * Event-wrapped state LiveData, then turns it into LiveData of PagedList using the same paging
 * config. The getter stores that LiveData in a public field and returns it. The factory reports
 * load state through the LiveData it was given, and the UI reads that state through the matching
 * state getter. Delete and report run on Dispatchers.Default and post Loading, then either Failed
 * with a retry action or Loaded, using postValue because they run off the main thread.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.reportstory.ReportStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoriesViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Passed to the factory as networkState so the paging source can post load states; the Event
     * wrapper lets an observer handle each state once.
     */
    private val storiesOfFoodersstateLiveData = MutableLiveData<Event<StoriesOfFoodersState>>()
    fun getStoriesOfFoodersStateLiveData(): LiveData<Event<StoriesOfFoodersState>> = storiesOfFoodersstateLiveData
    /**
     * Null until getStoriesOfFoodersLiveData runs; each call replaces it with a new LiveData, and
     * observers of an older one stay on the old factory.
     */
    var listLiveData: LiveData<PagedList<StoriesView>>? = null

    /**
     * Every call creates a new factory and list, so callers should call this once per screen and
     * keep the result.
     */
    fun getStoriesOfFoodersLiveData(): LiveData<PagedList<StoriesView>> {
        val storiesOfFodersDataSourceFactory =
            StoriesOfFoodersDataSourceFactory.create(
                repository = repository,
                networkState = storiesOfFoodersstateLiveData,
                coroutineScope = viewModelScope
            )

        // Pages of 10 items, a first load hint of 20, and loading when within 2 items of either
        // edge. The max size of 14 equals pageSize plus twice prefetchDistance, 10 + 2 * 2, which
        // is the smallest value the Paging library accepts.
        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(2)
            .setMaxSize(14)
            .setPageSize(10)
            .build()

        listLiveData = storiesOfFodersDataSourceFactory.toLiveData(config)

        // Assigned on the line above, so the non-null assertion cannot fail here.
        return listLiveData!!
    }

    private val storiesOfFoodersImFollowingLiveData =
        MutableLiveData<Event<StoriesOfFoodersIamFollowingState>>()

    fun getStoriesOfFoodersImFollowingStateLiveData(): LiveData<Event<StoriesOfFoodersIamFollowingState>> =
        storiesOfFoodersImFollowingLiveData

    var followingLiveData: LiveData<PagedList<StoriesView>>? = null

    /**
     * Uses the same paging setup as the fooders feed, but reports load state to
     * storiesOfFoodersImFollowingLiveData.
     */
    fun getStoriesOfFoodersImFollowingLiveData(): LiveData<PagedList<StoriesView>> {
        val storiesOfFoodersImFollowingDataSourceFactory =
            StoriesOfFoodersIamFollowingDataSourceFactory.create(
                repository = repository,
                networkState = storiesOfFoodersImFollowingLiveData,
                coroutineScope = viewModelScope
            )

        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(2)
            .setMaxSize(14)
            .setPageSize(10)
            .build()

        followingLiveData = storiesOfFoodersImFollowingDataSourceFactory.toLiveData(config)

        return followingLiveData!!
    }

    private val storiesOfNewFoodersLiveData = MutableLiveData<Event<StoriesOfNewFoodersState>>()
    fun getStoriesOfNewFoodersStateLiveData(): LiveData<Event<StoriesOfNewFoodersState>> {
        return storiesOfNewFoodersLiveData
    }

    var newFoodersListLiveData: LiveData<PagedList<StoriesView>>? = null

    /**
     * Uses the same pattern for new fooders, with its state returned by
     * getStoriesOfNewFoodersStateLiveData.
     */
    fun getStoriesOfNewFoodersLiveData(): LiveData<PagedList<StoriesView>> {
        val storiesOfNewFodersDataSourceFactory = StoriesOfNewFoodersDataSourceFactory.create(
            repository = repository,
            networkState = storiesOfNewFoodersLiveData,
            coroutineScope = viewModelScope
        )

        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(2)
            .setMaxSize(14)
            .setPageSize(10)
            .build()

        newFoodersListLiveData = storiesOfNewFodersDataSourceFactory.toLiveData(config)

        return newFoodersListLiveData!!
    }

    private val storiesOfFoodersInMyZoneLiveData =
        MutableLiveData<Event<StoriesOfFoodersInMyZoneState>>()

    fun getStoriesOfFoodersInMyZoneStateLiveData(): LiveData<Event<StoriesOfFoodersInMyZoneState>> =
        storiesOfFoodersInMyZoneLiveData

    var zoneFoodersLiveData: LiveData<PagedList<StoriesView>>? = null

    /**
     * Uses the same pattern for fooders in the user's zone, and stores the result in
     * zoneFoodersLiveData.
     */
    fun getStoriesOfFoodersInMyZoneLiveData(): LiveData<PagedList<StoriesView>> {
        val storiesOfFodersDataSourceFactory =
            StoriesOfFoodersInMyZoneDataSourceFactory.create(
                repository = repository,
                networkState = storiesOfFoodersInMyZoneLiveData,
                coroutineScope = viewModelScope
            )

        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(2)
            .setMaxSize(14)
            .setPageSize(10)
            .build()

        zoneFoodersLiveData = storiesOfFodersDataSourceFactory.toLiveData(config)

        return zoneFoodersLiveData!!
    }

    /**
     * The type is AsyncState<Any?> because a successful delete posts Loaded(null) with no payload.
     */
    data class DeleteStoryState(
        val state: AsyncState<Any?> = AsyncState.Init
    )

    private val _deleteStoryStateLiveData =
        MutableLiveData<DeleteStoryState>()
    val deleteStoryStateLiveData: LiveData<DeleteStoryState>
        get() = _deleteStoryStateLiveData

    /**
     * The observer sees Loading first, then Failed from onError or Loaded when the server status
     * is success.
     */
    fun deleteStory(storyId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            _deleteStoryStateLiveData.postValue(
                DeleteStoryState(
                    state = AsyncState.Loading
                )
            )

            // Errors reach the UI only through onError. Retry runs deleteStory again with the
            // same id, which posts Loading again first.
            val response = repository.deleteStory(
                id = storyId,
                onError = {
                    _deleteStoryStateLiveData.postValue(
                        DeleteStoryState(
                            state = AsyncState.Failed(
                                failed = it,
                                action = {
                                    deleteStory(storyId)
                                }
                            )
                        )
                    )
                }
            )

            // Only the exact string "success" counts as success. A null response or any other
            // status posts nothing further, so the last value is either Loading or a Failed posted
            // by onError.
            if (response?.status == "success") {
                _deleteStoryStateLiveData.postValue(DeleteStoryState(state = AsyncState.Loaded(null)))
            }
        }
    }


    /**
     * Unlike delete, the payload is non-null because Loaded carries the repository response.
     */
    data class ReportStoryState(
        val state: AsyncState<Any> = AsyncState.Init
    )

    private val _reportStoryStateLiveData =
        MutableLiveData<ReportStoryState>()
    val reportStoryStateLiveData: LiveData<ReportStoryState>
        get() = _reportStoryStateLiveData

    /**
     * The retry action captures both storyId and reason, so a retry sends an identical report.
     */
    fun reportStory(storyId: Long, reason: String) {
        viewModelScope.launch(Dispatchers.Default) {
            _reportStoryStateLiveData.postValue(
                ReportStoryState(
                    state = AsyncState.Loading
                )
            )

            val body = ReportStoryRequestBody(
                storyId = storyId,
                reason = reason
            )

            val response = repository.reportStory(
                body = body,
                onError = {
                    _reportStoryStateLiveData.postValue(
                        ReportStoryState(
                            state = AsyncState.Failed(
                                failed = it,
                                action = {
                                    reportStory(storyId, reason)
                                }
                            )
                        )
                    )
                }
            )

            // Any non-null response counts as success, with no status check, and the response
            // itself becomes the Loaded payload. A null response leaves the state as Loading or as
            // the Failed posted by onError.
            response?.let {
                _reportStoryStateLiveData.postValue(
                    ReportStoryState(
                        state = AsyncState.Loaded(response)
                    )
                )
            }
        }
    }
}
