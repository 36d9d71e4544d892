/*
 * Pages through story users of fooders in the user's zone for Paging 3, loading each page from the
 * repository and posting first-page progress and failures as one-shot events on the shared
 * LiveData. A running item count, compared with the server total, decides whether another page
 * follows. Users with every story viewed are collected across pages and appended to the last page
 * only, so users with unseen stories appear first.
 */
package com.midarex.foodak2020.repository.datasource.stories.foodershub

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.stories.FoodersStoriesState
import com.midarex.foodak2020.utils.liveevent.Event

class FoodersInMyZoneDataSource(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<FoodersStoriesState>>
) : PagingSource<Int, StoryUser>() {
    /**
     * Accumulates page sizes for this instance only, so it is meaningful only when pages load in
     * order from page 1.
     */
    private var currentTotal = 0
    private var hasMore: Boolean? = null
    /**
     * Filled by filterOutSeenStories on every successful load and never emptied within this class.
     */
    private var seenStoryUsers = ArrayList<StoryUser>()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StoryUser> {
        // The first load has no key and starts at page 1; only that page posts Loading and Loaded.
        val page = params.key ?: 1
        if (page == 1) networkState.postValue(Event(FoodersStoriesState(AsyncState.Loading)))
        var exception: Exception? = null
        val response =
            repository.getStoriesOfFoodersInMyZone(page) { exception = it }
        val data = response?.body

        return if (exception != null || data !is BaseListBody) {
            // Messages containing cancelled skip the Failed event, yet the load still returns
            // Error.
            if (exception?.message?.contains("cancelled") != true)
                networkState.postValue(
                    Event(
                        FoodersStoriesState(
                            AsyncState.Failed(
                                exception ?: Throwable()
                            )
                        )
                    )
                )
            LoadResult.Error(exception ?: Throwable())
        } else {
            currentTotal += data.size
            // Example: total 12 in pages of 5 gives counts 5, 10 and 12, so the third page ends
            // paging.
            hasMore = data.total != currentTotal

            if (page == 1)
                // The flag is true when the first page held no items.
                networkState.postValue(Event(FoodersStoriesState(AsyncState.Loaded(currentTotal == 0))))

            val usersWithUnseenStories = filterOutSeenStories(data.items)
            val listOfAllStories = ArrayList<StoryUser>()
            listOfAllStories.addAll(usersWithUnseenStories)

            // Show seen story users at last
            if (hasMore != true) {
                listOfAllStories.addAll(seenStoryUsers)
            }

            LoadResult.Page(
                data = listOfAllStories,
                prevKey = null,
                nextKey = if (hasMore == true) page.plus(1) else null
            )
        }
    }

    // Users whose stories are all viewed are kept aside in seenStoryUsers
    private fun filterOutSeenStories(items: List<StoryUser>?): List<StoryUser> {
        val unreadUsers = ArrayList<StoryUser>()

        items?.forEach { user ->
            val allStoriesAreViewed = user.stories.all { it.storyDetails?.viewed == true }

            if (allStoriesAreViewed) {
                seenStoryUsers.add(user)
            } else {
                unreadUsers.add(user)
            }
        }

        return unreadUsers
    }

    override fun getRefreshKey(state: PagingState<Int, StoryUser>): Int? {
        // Refresh restarts from the first page, as the running total and seen users build up from page 1.
        return null
    }

}
