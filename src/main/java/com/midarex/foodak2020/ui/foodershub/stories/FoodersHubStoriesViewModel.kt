/*
 * Backs the fooders hub stories screen with four paged lists of StoryUser, plus the outcomes of
 * your own stories and of per-story actions. Each list comes from its own Pager and data source
 * and has its own state LiveData. getMyStories and every action method follow one pattern: launch
 * a coroutine, post Loading, and call the repository with an error callback that posts Failed with
 * a retry lambda. A Loaded result is posted only when the response passes that method's own check.
 * setStoryAsSeen edits whichever paged lists already hold data, so a user's stories show as viewed
 * in all of them.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.reportstory.ReportStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.stories.foodershub.FoodersFollowingStoriesDataSource
import com.midarex.foodak2020.repository.datasource.stories.foodershub.FoodersInMyZoneDataSource
import com.midarex.foodak2020.repository.datasource.stories.foodershub.FoodersStoriesDataSource
import com.midarex.foodak2020.repository.datasource.stories.foodershub.NewFoodersStoriesDataSource
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The repository goes to BaseViewModel and is also kept here for the four data sources and for
 * every direct call below.
 */
class FoodersHubStoriesViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Given to each FoodersStoriesDataSource the Pager factory creates. The factory runs again on
     * every invalidation, but each new data source gets this same LiveData, so its observers keep
     * receiving updates across refreshes.
     */
    private val storiesOfFoodersStateLiveData = MutableLiveData<Event<FoodersStoriesState>>()

    /**
     * Paging requires maxSize to be at least pageSize + 2 * prefetchDistance, here 24 + 2 * 30 =
     * 84, so maxSize sits exactly at that minimum. Raising pageSize or prefetchDistance without
     * raising maxSize makes PagingConfig throw. cachedIn keeps loaded pages in viewModelScope, so
     * a new observer gets them without reloading. The cast to MutableLiveData is what lets
     * updateStorySeen post edited data back here, and it depends on asLiveData returning a mutable
     * type.
     */
    private val storiesFoodersPagingLiveData = Pager(
        PagingConfig(
            pageSize = 24,
            prefetchDistance = 30,
            initialLoadSize = 30,
            maxSize = 84
        )
    ) {
        FoodersStoriesDataSource(repository, storiesOfFoodersStateLiveData)
    }.flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<StoryUser>>

    /**
     * Plays the same role as storiesOfFoodersStateLiveData, but for the following list.
     */
    private val storiesOfFoodersImFollowingLiveData = MutableLiveData<Event<FoodersStoriesState>>()

    /**
     * Uses the same config, caching and cast as storiesFoodersPagingLiveData; only the data source
     * differs.
     */
    private val storiesOfFoodersImFollowingPagingLiveData = Pager(
        PagingConfig(
            pageSize = 24,
            prefetchDistance = 30,
            initialLoadSize = 30,
            maxSize = 84
        )
    ) {
        FoodersFollowingStoriesDataSource(repository, storiesOfFoodersImFollowingLiveData)
    }.flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<StoryUser>>

    /**
     * Plays the same role as storiesOfFoodersStateLiveData, but for the new fooders list.
     */
    private val storiesOfNewFoodersLiveData = MutableLiveData<Event<FoodersStoriesState>>()

    /**
     * Uses the same config, caching and cast as storiesFoodersPagingLiveData, with
     * NewFoodersStoriesDataSource.
     */
    private val storiesOfNewFoodersPagingLiveData = Pager(
        PagingConfig(
            pageSize = 24,
            prefetchDistance = 30,
            initialLoadSize = 30,
            maxSize = 84
        )
    ) {
        NewFoodersStoriesDataSource(repository, storiesOfNewFoodersLiveData)
    }.flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<StoryUser>>

    /**
     * Not paged. It is filled only by getMyStories, which keeps reusing the last posted
     * MyStoriesState.
     */
    internal val myStoriesLiveData = MutableLiveData<MyStoriesState>()

    /**
     * Plays the same role as storiesOfFoodersStateLiveData, but for the in-my-zone list.
     */
    private val storiesOfFoodersInMyZoneLiveData = MutableLiveData<Event<FoodersStoriesState>>()

    /**
     * Uses the same config, caching and cast as storiesFoodersPagingLiveData, with
     * FoodersInMyZoneDataSource.
     */
    private val storiesOfFoodersInMyZonePagingLiveData = Pager(
        PagingConfig(
            pageSize = 24,
            prefetchDistance = 30,
            initialLoadSize = 30,
            maxSize = 84
        )
    ) {
        FoodersInMyZoneDataSource(repository, storiesOfFoodersInMyZoneLiveData)
    }.flow.cachedIn(viewModelScope).asLiveData() as MutableLiveData<PagingData<StoryUser>>

    /**
     * This and the five holders after it each keep the latest outcome of the matching action
     * method, and each holds no value until that method first runs.
     */
    internal val deleteStoryStateLiveData = MutableLiveData<DeleteStoryState>()

    internal val updateStoryViewCountStateLiveData = MutableLiveData<UpdateStoryViewCountState>()

    internal val likeStoryStateLiveData = MutableLiveData<LikeStoryState>()

    internal val unlikeStoryStateLiveData = MutableLiveData<UnlikeStoryState>()

    internal val viewStoryStateLiveData = MutableLiveData<ViewStoryState>()

    internal val reportStoryStateLiveData = MutableLiveData<ReportStoryState>()

    /**
     * Like every getter here, it returns the read-only LiveData type, so observers cannot post to
     * it.
     */
    fun getStoriesOfFoodersStateLiveData(): LiveData<Event<FoodersStoriesState>> {
        return storiesOfFoodersStateLiveData
    }

    fun getStoriesPagingLiveData(): LiveData<PagingData<StoryUser>> {
        return storiesFoodersPagingLiveData
    }

    fun getStoriesOfFoodersImFollowingStateLiveData(): LiveData<Event<FoodersStoriesState>> {
        return storiesOfFoodersImFollowingLiveData
    }

    fun getStoriesOfFoodersImFollowingLiveData(): LiveData<PagingData<StoryUser>> {
        return storiesOfFoodersImFollowingPagingLiveData
    }

    fun getStoriesOfNewFoodersStateLiveData(): LiveData<Event<FoodersStoriesState>> {
        return storiesOfNewFoodersLiveData
    }

    fun getStoriesOfNewFoodersLiveData(): LiveData<PagingData<StoryUser>> {
        return storiesOfNewFoodersPagingLiveData
    }

    fun getMyStoriesLiveData(): LiveData<MyStoriesState> {
        return myStoriesLiveData
    }

    fun getMyStories() {
        // Runs on Main, unlike the action methods. The posts below still use postValue, which
        // applies each value on the main thread later.
        viewModelScope.launch(Dispatchers.Main) {
            val user = repository.getUserFromDb()

            // Reuses the last posted state so fields such as user carry over between calls. A new
            // state is built from the database user only when nothing has been posted yet.
            val currentState = myStoriesLiveData.value ?: MyStoriesState(user = user)

            // currentState was captured before this post, so the Failed and Loaded copies below
            // are built from that earlier state, not from the Loading one.
            myStoriesLiveData.postValue(currentState.copy(state = AsyncState.Loading))

            repository.getMyStories { exception ->
                myStoriesLiveData.postValue(
                    currentState.copy(
                        state = AsyncState.Failed(exception) {
                            // Retrying launches a new coroutine that reads the user from the
                            // database again.
                            getMyStories()
                        }
                    )
                )
            }?.let { myStories ->
                if (myStories.status == "success") {
                    // Loaded is posted only when status equals "success"; any other status posts
                    // nothing after Loading.
                    myStoriesLiveData.postValue(
                        currentState.copy(state = AsyncState.Loaded(myStories.body))
                    )
                }
            }
        }
    }

    fun getStoriesOfFoodersInMyZoneStateLiveData(): LiveData<Event<FoodersStoriesState>> {
        return storiesOfFoodersInMyZoneLiveData
    }

    fun getStoriesOfFoodersInMyZoneLiveData(): LiveData<PagingData<StoryUser>> {
        return storiesOfFoodersInMyZonePagingLiveData
    }

    fun getDeleteStoryStateLiveData(): LiveData<DeleteStoryState> {
        return deleteStoryStateLiveData
    }

    fun deleteStory(storyId: Long) {
        // Runs on the Default dispatcher, off the main thread, so postValue must be used here
        // because setValue may only be called on the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            deleteStoryStateLiveData.postValue(DeleteStoryState(AsyncState.Loading))

            repository.deleteStory(id = storyId) { exception ->
                deleteStoryStateLiveData.postValue(
                    DeleteStoryState(
                        AsyncState.Failed(exception) {
                            // The retry lambda reruns the whole call with the same storyId.
                            deleteStory(storyId)
                        }
                    )
                )
            }?.let { response ->
                if (response.status == "success") {
                    // Loaded carries no payload; observers learn only that the delete call
                    // reported success.
                    deleteStoryStateLiveData.postValue(
                        DeleteStoryState(
                            AsyncState.Loaded(null)
                        )
                    )
                }
            }
        }
    }

    /**
     * A null storyId marks every story of the user as viewed. Each of the four lists is edited
     * only if its LiveData already has a value; a list that has not emitted yet is skipped.
     */
    fun setStoryAsSeen(
        storyUserId: Long,
        storyId: Long? = null
    ) {
        storiesFoodersPagingLiveData.value?.let { pagingData ->
            updateStorySeen(
                pagingData,
                storiesFoodersPagingLiveData,
                storyUserId,
                storyId
            )
        }

        storiesOfFoodersImFollowingPagingLiveData.value?.let { pagingData ->
            updateStorySeen(
                pagingData,
                storiesOfFoodersImFollowingPagingLiveData,
                storyUserId,
                storyId
            )
        }

        storiesOfNewFoodersPagingLiveData.value?.let { pagingData ->
            updateStorySeen(
                pagingData,
                storiesOfNewFoodersPagingLiveData,
                storyUserId,
                storyId
            )
        }

        storiesOfFoodersInMyZonePagingLiveData.value?.let { pagingData ->
            updateStorySeen(
                pagingData,
                storiesOfFoodersInMyZonePagingLiveData,
                storyUserId,
                storyId
            )
        }
    }

    // Marks the given story, or every story of the user when no story id is given, as viewed
    private fun updateStorySeen(
        pagingData: PagingData<StoryUser>,
        liveData: MutableLiveData<PagingData<StoryUser>>,
        storyUserId: Long,
        storyId: Long? = null
    ) {
        // map is applied lazily as the PagingData is collected. For example, with storyUserId 5
        // and storyId 9, only user 5's first story whose storyId is 9 becomes viewed, and every
        // other user passes through as the same object.
        val updatedPagingData = pagingData.map { storyUser ->
            if (storyUser.id == storyUserId) {
                val stories = storyUser.stories

                if (storyId != null) {
                    // find stops at the first match. Stories with null storyDetails are skipped by
                    // the safe calls. viewed is changed in place on the existing StoryDetails
                    // objects, so the previously posted PagingData sees the change too.
                    stories.find { it.storyDetails?.storyId == storyId }?.storyDetails?.viewed = true
                } else {
                    stories.forEach {
                        it.storyDetails?.viewed = true
                    }
                }

                // changed is set on the original instance, and copy then returns a new StoryUser
                // holding the same stories list.
                storyUser.changed = true
                storyUser.copy(
                    stories = stories
                )
            } else
                storyUser
        }

        // This replaces the LiveData value until the Pager flow emits again, for example on
        // refresh, at which point freshly loaded data overwrites the edit.
        liveData.postValue(updatedPagingData)
    }

    fun getUpdateStoryViewCountStateLiveData(): LiveData<UpdateStoryViewCountState> {
        return updateStoryViewCountStateLiveData
    }

    /**
     * Follows the same post-Loading, Failed-with-retry, Loaded(null)-on-"success" flow as
     * deleteStory.
     */
    fun updateStoryViewCount(storyId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            updateStoryViewCountStateLiveData.postValue(UpdateStoryViewCountState(AsyncState.Loading))

            repository.updateStoryViewCount(storyId) { exception ->
                updateStoryViewCountStateLiveData.postValue(
                    UpdateStoryViewCountState(
                        AsyncState.Failed(exception) {
                            updateStoryViewCount(storyId)
                        }
                    )
                )
            }?.let { response ->
                if (response.status == "success") {
                    updateStoryViewCountStateLiveData.postValue(
                        UpdateStoryViewCountState(
                            AsyncState.Loaded(null)
                        )
                    )
                }
            }
        }
    }

    fun getLikeStoryStateLiveData(): LiveData<LikeStoryState> {
        return likeStoryStateLiveData
    }

    /**
     * Follows the same pattern as deleteStory: Loaded(null) is posted only when status is
     * "success", and the retry reuses storyId.
     */
    fun likeStory(storyId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            likeStoryStateLiveData.postValue(LikeStoryState(AsyncState.Loading))

            repository.likeStory(storyId) { exception ->
                likeStoryStateLiveData.postValue(
                    LikeStoryState(
                        AsyncState.Failed(exception) {
                            likeStory(storyId)
                        }
                    )
                )
            }?.let { response ->
                if (response.status == "success") {
                    likeStoryStateLiveData.postValue(
                        LikeStoryState(
                            AsyncState.Loaded(null)
                        )
                    )
                }
            }
        }
    }

    fun getUnlikeStoryStateLiveData(): LiveData<UnlikeStoryState> {
        return unlikeStoryStateLiveData
    }

    /**
     * Mirrors likeStory against repository.unlikeStory and posts to its own state holder.
     */
    fun unlikeStory(storyId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            unlikeStoryStateLiveData.postValue(UnlikeStoryState(AsyncState.Loading))

            repository.unlikeStory(storyId) { exception ->
                unlikeStoryStateLiveData.postValue(
                    UnlikeStoryState(
                        AsyncState.Failed(exception) {
                            unlikeStory(storyId)
                        }
                    )
                )
            }?.let { response ->
                if (response.status == "success") {
                    unlikeStoryStateLiveData.postValue(
                        UnlikeStoryState(
                            AsyncState.Loaded(null)
                        )
                    )
                }
            }
        }
    }

    fun getViewStoryStateLiveData(): LiveData<ViewStoryState> {
        return viewStoryStateLiveData
    }

    /**
     * Unlike the other actions, success is judged by a non-null body instead of the status field.
     * If the body is null, nothing is posted after Loading.
     */
    fun viewStory(storyId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            viewStoryStateLiveData.postValue(ViewStoryState(AsyncState.Loading))

            repository.viewStory(storyId) { exception ->
                viewStoryStateLiveData.postValue(
                    ViewStoryState(
                        AsyncState.Failed(exception) {
                            viewStory(storyId)
                        }
                    )
                )
            }?.let { response ->
                response.body?.let { storyDetailsList ->
                    viewStoryStateLiveData.postValue(
                        ViewStoryState(
                            AsyncState.Loaded(storyDetailsList)
                        )
                    )
                }
            }
        }
    }

    fun getReportStoryStateLiveData(): LiveData<ReportStoryState> {
        return reportStoryStateLiveData
    }

    /**
     * Loaded carries the whole response for any non-null result, whatever its status, so observers
     * must inspect it themselves.
     */
    fun reportStory(storyId: Long, reason: String) {
        viewModelScope.launch(Dispatchers.Default) {
            reportStoryStateLiveData.postValue(ReportStoryState(AsyncState.Loading))

            val requestBody = ReportStoryRequestBody(
                storyId = storyId,
                reason = reason
            )

            repository.reportStory(
                body = requestBody
            ) { exception ->
                reportStoryStateLiveData.postValue(
                    ReportStoryState(
                        AsyncState.Failed(exception) {
                            // The retry builds a new request body from the same storyId and
                            // reason.
                            reportStory(storyId, reason)
                        }
                    )
                )
            }?.let { response ->
                reportStoryStateLiveData.postValue(
                    ReportStoryState(
                        AsyncState.Loaded(response)
                    )
                )
            }
        }
    }

    /**
     * A state built without arguments holds AsyncState.Init, meaning no call has started.
     */
    data class DeleteStoryState(
        val state: AsyncState<Any?> = AsyncState.Init
    )

    data class UpdateStoryViewCountState(
        val state: AsyncState<Any?> = AsyncState.Init
    )

    data class LikeStoryState(
        val state: AsyncState<Any?> = AsyncState.Init
    )

    data class UnlikeStoryState(
        val state: AsyncState<Any?> = AsyncState.Init
    )

    /**
     * Its type matches the body that viewStory posts as Loaded.
     */
    data class ViewStoryState(
        val state: AsyncState<StoryDetails> = AsyncState.Init
    )

    /**
     * Its type is non-null Any because reportStory only ever posts the non-null response.
     */
    data class ReportStoryState(
        val state: AsyncState<Any> = AsyncState.Init
    )
}
