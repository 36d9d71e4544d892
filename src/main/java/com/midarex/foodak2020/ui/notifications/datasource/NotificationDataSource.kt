/*
 * Loads notifications page by page for the Paging library, runs each repository call in the given
 * coroutine scope and reports progress through the shared state LiveData. loadInitial posts
 * Loading, then Loaded or Failed, and hands the first page to Paging with 2 as the next key.
 * loadAfter requests each later key and passes on that key plus one. currentTotal and hasMore
 * count the items received, so loading stops once the server's total is reached.
 */
package com.midarex.foodak2020.ui.notifications.datasource

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.notifications.Notification
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.notifications.NotificationsState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationDataSource(
    private val repository: Repository,
    val stateLiveData: MutableLiveData<Event<NotificationsState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, Notification>() {
    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }

    /**
     * Running count of items received, summed from each page's body.size.
     */
    private var currentTotal: Int = 0
    /**
     * Null until the first page arrives; once it is false, loadAfter does nothing.
     */
    private var hasMore: Boolean? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Notification>
    ) {

        coroutineScope.launch(Dispatchers.Main) {

            stateLiveData.postValue(
                Event(
                    NotificationsState(
                        AsyncState.Loading
                    )
                )
            )

            repository.getNotifications {

                stateLiveData.postValue(
                    Event(
                        NotificationsState(
                            AsyncState.Failed(
                                it
                            ) {
                                // The retry action reruns the initial load with the same params
                                // and callback.
                                loadInitial(params, callback)
                            }
                        )
                    )
                )
            }?.let { response ->
                response.body?.let { body ->

                    currentTotal = body.size
                    // For example, a total of 25 with a first page of 20 leaves hasMore true.
                    hasMore = body.total != currentTotal

                    // true when there are no records
                    val hasRecord = body.total == 0


                    stateLiveData
                        .postValue(
                            Event(
                                NotificationsState(
                                    AsyncState.Loaded(hasRecord)
                                )
                            )
                        )

                    // Position 0 and a null previous key mean there are no pages before the first.
                    // With placeholders enabled, the total count lets the list size itself to
                    // body.total.
                    callback.onResult(
                        body.items ?: ArrayList(),
                        0,
                        if (params.placeholdersEnabled) body.total else (body.items
                            ?: ArrayList()).size,
                        null,
                        0 + 2
                    )
                }
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Notification>
    ) {

        if (hasMore == false) {
            return
        }

        coroutineScope.launch(Dispatchers.Main) {

            repository.getNotifications(
                params.key
            ) {
                stateLiveData.postValue(
                    Event(
                        NotificationsState(
                            AsyncState.Failed(it) {
                                // Retries this same page; unlike loadInitial, it posts no Loading
                                // state first.
                                loadAfter(params, callback)
                            }
                        )
                    )
                )
            }?.let { response ->
                response.body?.let { body ->

                    currentTotal += body.size
                    // Continuing the example, a second page of 5 brings currentTotal to 25, so
                    // hasMore turns false and the next loadAfter returns early.
                    hasMore = body.total != currentTotal

                    callback.onResult(
                        body.items ?: ArrayList(),
                        params.key + 1
                    )
                }
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Notification>
    ) {
    }
}
