/*
 * Builds a paged LiveData of story users for a brand or branch and exposes a shared state stream
 * for those loads. Each listing call creates a new data source factory from the query flags and
 * hands it the state LiveData and the ViewModel's coroutine scope. It then stores the resulting
 * LiveData in listLiveData, replacing any earlier one.
 */
package com.midarex.foodak2020.ui.brandmedia.stories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.stories.StoryBodyQuery
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.datasource.stories.StoriesRestaurantDataSourceFactory
import com.midarex.foodak2020.utils.liveevent.Event

class RestaurantStoriesViewModel(
        private val repository: Repository
) : BaseViewModel(repository) {


    private val _storiesStateLiveData = MutableLiveData<Event<StoriesState>>()
    val storiesStateLiveData:LiveData<Event<StoriesState>>
        get() = _storiesStateLiveData

    var listLiveData:LiveData<PagedList<StoryUser>>?=null


    fun getRestaurantStoryListing(brandId: Long?=null,branchId: Long?=null,isRetail:Boolean,isPremium:Boolean): LiveData<PagedList<StoryUser>> {

        val bodyQuery = StoryBodyQuery(
                isPremium = isPremium,
        brandId=brandId,
        branchId=branchId,
                isRetail = isRetail)

        // Placeholders make the list report its full size up front. The first load asks for 30
        // items, pages hold 24 items, and a new page is requested once the user scrolls within 30
        // items of the loaded edge.
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(10*3)
                .setPrefetchDistance(10*3)
                .setPageSize(8*3)
                .build()


        val storiesFactory= StoriesRestaurantDataSourceFactory.create(repository,
            _storiesStateLiveData,
            viewModelScope,
            bodyQuery)
        listLiveData=storiesFactory.toLiveData(config)
        return listLiveData!!
    }
}
