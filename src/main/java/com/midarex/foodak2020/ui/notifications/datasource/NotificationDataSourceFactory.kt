/*
 * Supplies the paging library with notification data sources keyed by Int. Each call to create()
 * builds a new NotificationDataSource that shares this factory's repository, the networkState
 * LiveData and the coroutine scope, so load status from every source it hands out reaches the same
 * observable stream.
 */
package com.midarex.foodak2020.ui.notifications.datasource

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.midarex.foodak2020.models.notifications.Notification
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.notifications.NotificationsState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope

class NotificationDataSourceFactory(
    private val repository: Repository,
    private val networkState: MutableLiveData<Event<NotificationsState>>,
    private val coroutineScope: CoroutineScope
): DataSource.Factory<Int, Notification>() {

    init {
        create()
    }

    override fun create(): DataSource<Int, Notification> = NotificationDataSource(
        repository,
        networkState,
        coroutineScope
    )

    companion object {
        // Companion shortcut that builds the factory from the same three dependencies as the
        // constructor.
        fun create(
            repository: Repository,
            networkState: MutableLiveData<Event<NotificationsState>>,
            coroutineScope: CoroutineScope
        ) = NotificationDataSourceFactory(
            repository,
            networkState,
            coroutineScope
        )
    }
}
