package com.midarex.foodak2020.repository.datasource.stories.foodershub

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.FoodersStoriesState
import com.midarex.foodak2020.utils.liveevent.Event

/**
 * Pages forward only from page 1. The running count and seen users live in this instance, so they
 * cover only the pages it has loaded.
 */
class FoodersStoriesDataSource(private val repository: Repository, private val networkState: MutableLiveData<Event<FoodersStoriesState>>) : PagingSource<Int, StoryUser>() {
    private var currentTotal: Int = 0
    private var hasMore: Boolean? = null
    private var seenStoryUsers:ArrayList<StoryUser> = ArrayList()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int,StoryUser> {
        var error:Throwable? = null
        val currentPage = params.key ?: 1
        if(currentPage == 1)
            networkState.postValue(Event(FoodersStoriesState(AsyncState.Loading)))
        // Failures come through the callback rather than as a thrown exception, so error is
        // checked after the call returns.
        val storyUsersResponse = repository.getStoriesOfFooders(currentPage, onError = { error = it })

        if (error != null || storyUsersResponse?.body == null) {
            // Cancelled requests are not reported as failures
            if (error?.message?.contains("cancelled") != true){
                networkState.postValue(Event(FoodersStoriesState(
                    AsyncState.Failed(
                        error ?: Throwable()
                    )
                )))
            }
            return LoadResult.Error(error ?: Throwable())
        }

        val body = storyUsersResponse.body!!
        body.also { base ->
            currentTotal += base.size
            // Paging stops once summed page sizes reach the reported total. With total 25 and
            // pages of 10, 10 and 5, the third page gets no next key.
            hasMore = base.total != currentTotal

            if(currentPage == 1)
                // Only the first page drives the screen state; true marks an empty result.
                networkState.postValue(Event(FoodersStoriesState(AsyncState.Loaded(currentTotal == 0))))
        }

        val nonViewedStoryUsers = filterOutSeenStories(body.items)

        val users: ArrayList<StoryUser> = ArrayList()

        // Users whose stories were all seen are appended only on the last page
        users.addAll(nonViewedStoryUsers)
        if(hasMore != true)
            users.addAll(seenStoryUsers)

        return LoadResult.Page(users, prevKey = null, nextKey = if(hasMore == true) currentPage + 1 else null)
    }

    private fun filterOutSeenStories(storyUsers: List<StoryUser>?): List<StoryUser> {
        var users = storyUsers ?: arrayListOf()
        users = users.filter {
            // A user stays only if at least one of their stories is not viewed yet
            var isEligible = false
            for (story in it.stories)
                if (story.storyDetails?.viewed != true) {
                    isEligible = true
                    break
                }
            if (!isEligible)
                seenStoryUsers.add(it)
            isEligible
        }
        return users
    }

    override fun getRefreshKey(state: PagingState<Int, StoryUser>): Int? {
        // The running total and seen users only cover pages loaded by one instance, and prevKey is
        // always null, so refresh always restarts at page 1.
        return null
    }
}
