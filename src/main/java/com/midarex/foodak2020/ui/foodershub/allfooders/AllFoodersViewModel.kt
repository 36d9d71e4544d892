/*
 * Builds a paged LiveData of profiles for a search query and exposes a state LiveData of one-off
 * events. The mutable source of those events is handed to the data source factory.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event

class AllFoodersViewModel(
  private val repository: Repository
) : BaseViewModel(repository) {

  /**
   * This is unset until getAllFoodersLiveData runs, and reading it earlier throws. Each call
   * replaces it with a fresh list.
   */
  lateinit var listLiveData: LiveData<PagedList<FoodersProfile>>
  private val mutableStateLiveData = MutableLiveData<Event<AllFoodersState>>()
  val stateLiveData : LiveData<Event<AllFoodersState>>
    get() = mutableStateLiveData
  fun getAllFoodersLiveData(query : String) : LiveData<PagedList<FoodersProfile>> {
    // The same mutable state LiveData goes to the factory, so stateLiveData carries whatever the
    // factory posts. With this config the first load asks for 20 items and later pages hold 10.
    // The next page is fetched once the user is within 2 items of the loaded end. Placeholders let
    // the adapter receive null items.
    listLiveData = AllFoodersDataSourceFactory.create(
      query = query,
      repository = repository,
      networkState = mutableStateLiveData,
      coroutineScope = viewModelScope
    ).toLiveData(
      PagedList.Config.Builder()
        .setEnablePlaceholders(true)
        .setInitialLoadSizeHint(20)
        .setPrefetchDistance(2)
        .setPageSize(10)
        .build()
    )
    return listLiveData
  }
}
