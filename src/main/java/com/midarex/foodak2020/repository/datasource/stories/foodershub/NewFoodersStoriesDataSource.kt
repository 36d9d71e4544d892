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
 * Pages forward only from page 1. currentTotal and seenStoryUsers accumulate for the lifetime of
 * this instance.
 */
class NewFoodersStoriesDataSource(private val repository: Repository, private val networkState: MutableLiveData<Event<FoodersStoriesState>>) : PagingSource<Int, StoryUser>() {
    private var currentTotal: Int = 0
    private var hasMore: Boolean? = null
    private var seenStoryUsers:ArrayList<StoryUser> = ArrayList()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int,StoryUser> {
        var error:Throwable? = null
        val currentPage = params.key ?: 1
        if(currentPage == 1)
            networkState.postValue(Event(FoodersStoriesState(AsyncState.Loading)))
        val storyUsersResponse = repository.getStoriesOfNewFooders(currentPage, onError = { error = it })

        if (error != null || storyUsersResponse?.body == null) {
            // Cancelled requests are not reported as failures
            if (error?.message?.contains("cancelled") != true){
                networkState.postValue(Event(FoodersStoriesState(
                    AsyncState.Failed(
                        error ?: Throwable()
                    )
                )))
            }
            // Cancelled requests still end the load with an error result; only the failure state
            // is skipped. A null body without an error yields a bare Throwable.
            return LoadResult.Error(error ?: Throwable())
        }

        val body = storyUsersResponse.body!!
        body.also { base ->
            currentTotal += base.size
            // With total 7 and pages of 5 and 2, hasMore is true after page 1 and false after page
            // 2.
            hasMore = base.total != currentTotal

            if(currentPage == 1)
                // Loading and Loaded are posted for page 1 only, so later pages leave the screen
                // state alone; true means nothing was returned.
                networkState.postValue(Event(FoodersStoriesState(AsyncState.Loaded(currentTotal == 0))))

        }

        val nonSeenStoryUsers = filterOutSeenStories(body.items)

        val users: ArrayList<StoryUser> = ArrayList()
        // Only users with at least 1 unseen story are shown until the last page is reached
        // On the last page, users whose stories were all seen are appended after the users with unseen stories
        users.addAll(nonSeenStoryUsers)
        if(hasMore != true)
            users.addAll(seenStoryUsers)

        return LoadResult.Page(
            users,
            prevKey = null,
            nextKey = if(hasMore == true) currentPage + 1 else null
        )
    }

    private fun filterOutSeenStories(storyUsers: List<StoryUser>?): List<StoryUser> {
        var users = storyUsers ?: arrayListOf()
        users = users.filter {
            // A user stays only if at least one of their stories is not viewed yet
            var isEligible = false
            for (story in it.stories)
                // A story with no details counts as unseen. A user with an empty story list is
                // treated as fully seen.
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
        // Refresh restarts from page 1, since totals and seen users accumulate from there
        return null
    }
}
