/*
 * Feeds stories of new fooders, page by page, from the repository into the paging library.
 * loadInitial posts Loading, fetches the first page and passes page 2 as the next key, while
 * loadAfter fetches its key and passes the key plus one. A failed fetch posts a Failed event whose
 * retry reruns the same load with the same params and callback. The Loaded state carries true only
 * when the server reports a total of zero stories.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoriesOfNewFoodersDataSource(
    private val repository: Repository,
    private val stateLiveData: MutableLiveData<Event<StoriesOfNewFoodersState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, StoriesView>() {
    /**
     * Running count of received items, reset by loadInitial and increased by each loadAfter.
     */
    private var currentTotal: Int = 0
    /**
     * Null until the first page arrives, so loadAfter is not blocked before then; false once the
     * count equals the server total.
     */
    private var hasMore: Boolean? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StoriesView>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(StoriesOfNewFoodersState(AsyncState.Loading)))
            //fetch stories
            val response = repository.getStoriesOfNewFooders {
                stateLiveData.postValue(
                    Event(
                        StoriesOfNewFoodersState(
                            AsyncState.Failed(it) {
                                loadInitial(
                                    params, callback
                                )
                            }
                        )
                    )
                )
            }
            response?.let {
                it.body?.let { page ->

                    currentTotal = page.size
                    // With a server total of 25 and a first page of 10 items, this is true.
                    hasMore = page.total != currentTotal

                    //update state
                    stateLiveData.postValue(
                        Event(
                            StoriesOfNewFoodersState(
                                AsyncState.Loaded(
                                    page.total == 0
                                )
                            )
                        )
                    )
                    val list = page.items?.map(::StoriesView) ?: arrayListOf()
                    // With placeholders, the server total sizes the list so unloaded rows show as
                    // placeholders; otherwise only the received items count.
                    val total = if (params.placeholdersEnabled) {
                        page.total
                    } else {
                        (page.items ?: arrayListOf()).size
                    }
                    // Position 0, no previous key and page 2 as the next key, so the first
                    // loadAfter requests page 2.
                    callback.onResult(list, 0, total, null, 2)
                }
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoriesView>
    ) {
        // Stops requesting once the count matched the total; a null flag still lets loading go on.
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            val response = repository.getStoriesOfNewFooders(
                page = params.key
            ) {
                stateLiveData.postValue(
                    Event(
                        StoriesOfNewFoodersState(
                            AsyncState.Failed(it) {
                                loadAfter(
                                    params, callback
                                )
                            }
                        )
                    )
                )
            }
            response?.let {
                it.body?.let { page ->
                    currentTotal += page.size
                    // Continuing the example, later pages of 10 and 5 bring the count to 25 and
                    // end paging.
                    hasMore = page.total != currentTotal

                    val list = page.items?.map(::StoriesView) ?: arrayListOf()
                    // Next key is the requested page plus one, so page 2 leads to page 3.
                    callback.onResult(list, params.key + 1)
                }
            }
        }
    }

    /**
     * Left empty, so the list never loads pages before the first one.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoriesView>
    ) {
    }

    companion object {
        val TAG = PageKeyedDataSource::class.java.name
    }
}
