/*
 * Pages through story users of followed fooders for Paging 3, fetching each page from the
 * repository and posting first-page progress and failures as one-shot events on the shared
 * LiveData. Each load adds the page size to a running count and compares it with the server total
 * to decide on a next key. Users whose stories are all viewed are held back across pages and
 * appended to the final page only, so unseen stories come first.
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

class FoodersFollowingStoriesDataSource(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<FoodersStoriesState>>
) : PagingSource<Int, StoryUser>() {
    /**
     * Running sum of item counts received by this instance; pages must load forward from page 1
     * for it to match the server total.
     */
    private var currentTotal = 0
    private var hasMore: Boolean? = null
    /**
     * Grows across loads and is never cleared here, so it lasts as long as this source instance.
     */
    private var seenStoryUsers = ArrayList<StoryUser>()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StoryUser> {
        // A null key means the initial load, which starts at page 1 and is the only one to post
        // Loading and Loaded.
        val page = params.key ?: 1
        if (page == 1) networkState.postValue(Event(FoodersStoriesState(AsyncState.Loading)))
        var exception: Exception? = null
        val response =
            repository.getStoriesOfFoodersIamFollowing(page) { exception = it }
        val data = response?.body

        return if (exception != null || data !is BaseListBody) {
            // A failure whose message mentions cancellation still ends as Error but posts no
            // Failed state.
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
            // With total 25 and 10 items per page, the count reaches 25 on page 3, so hasMore
            // becomes false and no next key follows.
            hasMore = data.total != currentTotal

            if (page == 1)
                // Passes whether the first page came back empty.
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
        // Pages carry no prevKey and the running count restarts per source, so refresh from the first page.
        return null
    }

}
