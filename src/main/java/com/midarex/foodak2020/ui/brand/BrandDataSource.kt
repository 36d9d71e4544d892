/*
 * Pages brands into a PageKeyedDataSource, fetching through the repository on the IO dispatcher
 * either landing-page brands for a query and optional filter, or the favourites list. loadInitial
 * requests page 1 and loadAfter requests each following page key. Both drop brands that lack a
 * nearest branch. The running totals in the fields are shared between the two loads, so the
 * reported count shrinks as brands are dropped, and hasMore decides whether another page key is
 * handed out. Progress and failures go to stateLiveData, whose failure state carries a retry that
 * repeats the same load.
 */
package com.midarex.foodak2020.ui.brand

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandDataSource(
    private val query: String,
    private val filterType: FilterType?,
    private val favourite: Boolean,
    private val repository: Repository,
    val stateLiveData: MutableLiveData<LoadingListState>,
    private val coroutineScope: CoroutineScope
) :
    PageKeyedDataSource<Int, Brand>() {


    /**
     * Every kept brand from every page loaded so far; loadInitial hands this whole list back when
     * hasMore is false.
     */
    val finalList: MutableList<Brand> = mutableListOf()
    /**
     * Server total minus all brands dropped so far, i.e. the expected final count of kept brands.
     */
    private var finalTotal: Int = 0
    /**
     * Number of kept brands counted so far; loading stops once it equals finalTotal.
     */
    private var currentTotal: Int = 0
    /**
     * Raw total from the first page, compared with finalTotal after the last page.
     */
    private var initialTotal: Int = 0

    var hasMore: Boolean = true


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Brand>
    ) {
        // With nothing more to fetch, the accumulated list is replayed without a request and with
        // no previous or next key.
        if (!hasMore) {
            callback.onResult(finalList, 0, finalList.size, null, null)
        } else {


            coroutineScope.launch(Dispatchers.IO) {

                stateLiveData.postValue(LoadingListState(AsyncState.Loading))



                // The retry lambda calls loadInitial again with the same params and callback.
                val errorHandler: suspend (Exception) -> Unit = { exception ->
                    stateLiveData.postValue(LoadingListState(state = AsyncState.Failed(exception) {
                        loadInitial(
                            params,
                            callback
                        )
                    }))
                }

                val map = HashMap<String, String>()
                map["page"] = "1"
                // The filter entry is added only when a filter type was given.
                filterType?.let { map["filter"] = it.value.toString() }
                map["query"] = query

                // The favourites branch ignores the map and passes only the page number.
                val response = if (!favourite) repository.getLandingPageBrands(
                    map, errorHandler
                )
                else repository.getFavourites(1, errorHandler)

                response?.let { response ->
                    response.body?.let { body ->
                        val newList: MutableList<Brand> = mutableListOf()
                        newList.addAll(body.items?.toMutableList() ?: mutableListOf())

                        // Brands without a nearest branch are dropped and the totals are reduced accordingly
                        finalList.addAll(newList.filter { it.nearestBranch != null })

                        // Example: with finalList empty beforehand and a page of 10 items of which
                        // 8 have a branch, this is 2.
                        val previousResultCount = newList.size - finalList.size
                        initialTotal = body.total
                        // With total 30 and 2 dropped, finalTotal is 28; with body.size 10,
                        // currentTotal is 8, so hasMore is true.
                        finalTotal = body.total - previousResultCount
                        currentTotal = body.size - previousResultCount
                        hasMore = finalTotal != currentTotal
                        // An empty first page forces a zero total, so Loaded receives true.
                        if (finalList.size == 0) finalTotal = 0
                        stateLiveData.postValue(
                            LoadingListState(
                                AsyncState.Loaded(finalTotal == 0)
                            )
                        )
                        // While more pages remain, the full expected count is reported so paging
                        // can size the list, and the next key is 2.
                        callback.onResult(
                            finalList,
                            0,
                            if (hasMore) finalTotal else finalList.size,
                            null,
                            if (hasMore) 2 else null
                        )
                    }
                }


            }
        }

    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Brand>
    ) {

        coroutineScope.launch(Dispatchers.IO) {

            // Same retry scheme as loadInitial, re-running this page key.
            val errorHandler: suspend (Exception) -> Unit = { exception ->
                stateLiveData.postValue(LoadingListState(state = AsyncState.Failed(exception) {
                    loadAfter(
                        params,
                        callback
                    )
                }))
            }

            val map = HashMap<String, String>()
            // The page number comes from the key handed out by the previous load.
            map["page"] = params.key.toString()
            filterType?.let { map["filter"] = it.value.toString() }
            map["query"] = query

            val response = if (!favourite)
                repository.getLandingPageBrands(
                    map,
                    errorHandler
                )
            else repository.getFavourites(params.key, errorHandler)


            response?.let { response ->
                response.body?.let { body ->
                    val newList: MutableList<Brand> = mutableListOf()
                    newList.addAll(body.items?.toMutableList() ?: mutableListOf())

                    val filteredList =
                        newList.filter { it.nearestBranch != null }.toMutableList()
                    finalList.addAll(filteredList)

                    // Continuing the example, a second page of 10 with 1 dropped takes finalTotal
                    // to 27 and currentTotal to 17.
                    val previousResultCount = newList.size - filteredList.size
                    finalTotal -= previousResultCount
                    currentTotal += newList.size - previousResultCount
                    hasMore = finalTotal != currentTotal
                    // Only the newly kept brands go to the callback; the next key is the current
                    // one plus one.
                    callback.onResult(
                        filteredList,
                        if (hasMore) params.key + 1 else null
                    )
                    // Reload once the real total differs from the one first reported
                    if (!hasMore && initialTotal != finalTotal) invalidate()

                }
            }
        }
    }


    /**
     * Left empty; loadInitial always passes null as the previous key, so paging only appends.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Brand>
    ) {
    }
}
