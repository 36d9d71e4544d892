/*
 * Builds a paged LiveData of notifications and exposes the load status posted while pages are
 * fetched. The mutable state holder is handed to the data source factory, so stateLiveData
 * observers receive the events it posts.
 */
package com.midarex.foodak2020.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.notifications.Notification
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.notifications.datasource.NotificationDataSourceFactory
import com.midarex.foodak2020.utils.liveevent.Event

class NotificationsViewModel(private val repository: Repository) :
    BaseViewModel(repository) {

    private val mutableStateLiveData = MutableLiveData<Event<NotificationsState>>()
    val stateLiveData: LiveData<Event<NotificationsState>>
        get() = mutableStateLiveData

    /**
     * Set only by getNotificationsLiveData; because it is lateinit, reading it earlier throws.
     */
    lateinit var listLiveData: LiveData<PagedList<Notification>>
    fun getNotificationsLiveData(): LiveData<PagedList<Notification>> {

        // Each call replaces the previous list. The first load hints 20 items, later pages hold
        // 10, and a page is fetched once the list is within 2 items of its end.
        listLiveData = NotificationDataSourceFactory.create(
            repository,
            mutableStateLiveData,
            viewModelScope
        ).toLiveData(
            Config(
                enablePlaceholders = true,
                initialLoadSizeHint = 20,
                prefetchDistance = 2,
                pageSize = 10
            )
        )

        return listLiveData
    }


}
