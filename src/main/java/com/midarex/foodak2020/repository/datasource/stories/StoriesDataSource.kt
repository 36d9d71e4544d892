/*
 * Loads story users page by page from the repository, turning each page number into a query map
 * and adding each page's size to a running count that is compared with the server's total. Users
 * whose stories are all viewed are dropped from every page and kept aside, then appended to the
 * last page. The count and the kept list belong to the instance, so each instance serves one pass
 * starting at page 1.
 */
package com.midarex.foodak2020.repository.datasource.stories

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository

class StoriesDataSource(
    private val repository: Repository,
    private val bodyQuery: StoryBodyQuery
) : PagingSource<Int, StoryUser>() {

    private var currentTotal = 0
    private var hasMore : Boolean? = null
    private var seenStoryUsers : ArrayList<StoryUser> = arrayListOf()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StoryUser> {
        var respError : Throwable? = null
        // A null key marks the first load, which maps to page 1.
        val nextPage: Int = params.key ?: 1

        val bodyQuery = bodyQuery.getMap(nextPage)
        val response = repository.getStoriesLandingPage(bodyQuery) {
            respError = it
        }

        val body = response?.body

        return when {
            respError == null && body != null -> {
                currentTotal += body.size
                // With a total of 25 and pages of 10, the third page brings the count to 25, so
                // paging stops.
                hasMore = body.total != currentTotal

                val listToDisplay : ArrayList<StoryUser> = arrayListOf()
                filterOutSeenStories(body.items).let {
                    listToDisplay.addAll(it)
                }
                // Users whose stories were all viewed are appended after the last page
                if (hasMore != true) {
                    listToDisplay.addAll(seenStoryUsers)
                }

                LoadResult.Page(
                    data = listToDisplay,
                    prevKey = null,
                    nextKey = if (hasMore == true) nextPage + 1
                    else null
                )
            }
            else -> LoadResult.Error(respError ?: Throwable())
        }
    }

    override fun getRefreshKey(state: PagingState<Int, StoryUser>): Int? {
        // Refresh always starts at the first page, so the running count and held-back users rebuild in full.
        return null
    }


    private fun filterOutSeenStories(items: List<StoryUser>?): List<StoryUser> {

        // A user with no stories counts as all seen, since all on an empty list is true.
        fun isAllSeen(user: StoryUser): Boolean = user.stories.all { it.storyDetails?.viewed == true }

        val safeItems  = items?: arrayListOf()
        return safeItems.mapNotNull {
            if (isAllSeen(it)) {
                seenStoryUsers.add(it)
            }
            if (isAllSeen(it)) null
            else it
        }

    }

}
