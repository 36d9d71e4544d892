/*
 * Exposes a paged stream of story users to the UI and lets callers change the filters used for
 * loading or mark stories as viewed. The pager builds a new StoriesDataSource from the current
 * storyBodyQuery whenever it needs a source, so setQueryBody only affects sources created after it
 * runs. setStoryAsSeen rewrites the latest PagingData in memory and posts it back to the same
 * LiveData.
 */
package com.midarex.foodak2020.viewmodels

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
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.stories.StoriesDataSource

class StoriesMainViewModel (private val repository: Repository): BaseViewModel(repository) {

    private var storyBodyQuery: StoryBodyQuery = StoryBodyQuery()

    /**
     * maxSize 84 equals pageSize plus twice prefetchDistance (24 + 2 × 30), which is the smallest
     * value PagingConfig accepts for these settings.
     */
    private val mutableStoriesPagingLiveData: MutableLiveData<PagingData<StoryUser>> =
        Pager(
            PagingConfig(
                pageSize = 24,
                prefetchDistance = 30,
                initialLoadSize = 30,
                maxSize = (24 * 3) + 12
            ),
            pagingSourceFactory = { StoriesDataSource(repository, storyBodyQuery) }
        ).flow.cachedIn(viewModelScope).asLiveData()
                as MutableLiveData<PagingData<StoryUser>>
    val storiesPagingLiveData: LiveData<PagingData<StoryUser>>
    get()  = mutableStoriesPagingLiveData


    /**
     * Replaces the whole query, so any filter left out falls back to its default rather than
     * keeping its earlier value.
     */
    fun setQueryBody(filterType: FilterType? = null,
                     cuisineId: Long? = null,
                     isPremium: Boolean = false,
                     isRetail: Boolean = false,
                     sectionData: SectionData? = null,
                     appetiteId: Long? = null,
                     restaurantBannerId: Long? = null) {
        storyBodyQuery = StoryBodyQuery(isPremium, false,
            filterType,
            appetiteId, cuisineId,
            isRetail = isRetail,
            sectionData = sectionData,
            restaurantBannerId = restaurantBannerId)
    }

    fun setStoryAsSeen(storyUserId: Long, storyId: Long? = null) {

        // Before the first page arrives there is no value, so nothing is marked.
        val pagingData = mutableStoriesPagingLiveData.value ?: return

        // Marks one story (or all stories when no id is given) of the matching user as viewed
        val updatedPage = pagingData.map { storyUser  ->
            if (storyUser.id == storyUserId) {

                    // Only the first story whose id matches is marked.
                    if (storyId != null) {

                        storyUser
                            .stories.firstOrNull { it.storyDetails?.storyId == storyId }
                            ?.apply { storyDetails?.viewed = true }
                    } else {
                        storyUser
                            .stories.forEach { story ->   story.storyDetails?.viewed = true }
                    }

                    // Update
                    storyUser.changed = true
                    // The data-class copy is shallow: it shares the same, already-mutated stories
                    // list, and the object itself is new.
                    storyUser.copy(
                        stories =  storyUser.stories
                    )

            }else {
                storyUser
            }
        }


        // Update
        mutableStoriesPagingLiveData.postValue(updatedPage)

    }
}
