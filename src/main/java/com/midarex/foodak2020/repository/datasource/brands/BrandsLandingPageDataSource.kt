/*
 * Pages brand listings from the repository into a Paging PageKeyedDataSource and drops any brand
 * that has no nearest branch. loadInitial fetches page 1 and loadAfter fetches each following page
 * key, and both filter the items into finalList and update the shared totals. On success they
 * publish Loading and Loaded states through statesLiveData. On failure they publish a Failed state
 * whose lambda reruns the same load with the same params and callback.
 */
package com.midarex.foodak2020.repository.datasource.brands

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.BrandsBodyQuery
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.premium.states.BrandsEmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandsLandingPageDataSource(
    private val repository: Repository,
    internal val statesLiveData: MutableLiveData<BrandsEmptyState>,
    private val coroutineScope: CoroutineScope,
    private val bodyQuery: BrandsBodyQuery
) : PageKeyedDataSource<Int, Brand>() {

    /**
     * Once this turns false, loadInitial serves finalList from memory instead of fetching again.
     */
    private var hasMore = true
    private val finalList = mutableListOf<Brand>()

    /**
     * initialTotal is the server's total; finalTotal is that total minus every dropped brand;
     * currentTotal counts kept brands loaded so far.
     */
    private var initialTotal = 0
    private var finalTotal = 0
    private var currentTotal = 0

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Brand>) {
        coroutineScope.launch(Dispatchers.Main) {
            val state = (statesLiveData.value?.copy(bodyQuery = bodyQuery)
                ?: BrandsEmptyState(bodyQuery))

            val page = params.key
            val map = bodyQuery.getMap(page)
            val response = repository.getLandingPageBrands(map) { throwable ->
                statesLiveData.value = state.copy(
                    state = AsyncState.Failed(throwable) { loadAfter(params, callback) }
                )
            }
            if (null != response) {
                response.body?.run {
                    val allItems = mutableListOf<Brand>().apply {
                        addAll(items?.toMutableList() ?: mutableListOf())
                    }
                    // Brands without a nearest branch are dropped and taken off the totals
                    val newList = allItems.filter { brand -> brand.nearestBranch != null }.toMutableList()
                    finalList.addAll(newList)
                    val removed = allItems.size - newList.size
                    finalTotal -= removed
                    currentTotal += (allItems.size - removed)
                    // Example: total 20 and a first page of 10 with 2 dropped gives finalTotal 18
                    // and currentTotal 8. A second page of 10 with 1 dropped gives 17 and 17, so
                    // paging stops.
                    hasMore = finalTotal != currentTotal
                    // A null next key tells Paging there are no more pages.
                    callback.onResult(newList, page.plus(1).takeIf { hasMore })
                    if (!hasMore) {
                        // When some brands were dropped, the count given in loadInitial was larger
                        // than the final list, so the source is invalidated.
                        if (initialTotal != finalTotal) {
                            invalidate()
                        }
                    }
                }
            }
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Brand>
    ) {
        // Replays the cached list with no next or previous key.
        if (!hasMore) {
            callback.onResult(
                finalList,
                0,
                finalList.size,
                null,
                null
            )
            return
        }
        coroutineScope.launch(Dispatchers.Main) {
            val state = (statesLiveData.value?.copy(bodyQuery = bodyQuery)
                ?: BrandsEmptyState(bodyQuery))
            statesLiveData.value = state.copy(state = AsyncState.Loading)
            val page = 1
            val map = bodyQuery.getMap(page)
            val response = repository.getLandingPageBrands(map) { throwable ->
                statesLiveData.value = state.copy(
                    state = AsyncState.Failed(throwable) { loadInitial(params, callback) }
                )
            }
            if (null != response) {
                response.body?.run {
                    val allItems = mutableListOf<Brand>().apply {
                        addAll(items?.toMutableList() ?: mutableListOf())
                    }
                    // Brands without a nearest branch are dropped and taken off the totals
                    finalList.addAll(allItems.filter { brand -> brand.nearestBranch != null })
                    val removed = allItems.size - finalList.size
                    initialTotal = total
                    finalTotal = total - removed
                    // Starts the loaded count from the body's size less the brands dropped from
                    // this first page.
                    currentTotal = size - removed
                    hasMore = finalTotal != currentTotal
                    statesLiveData.value =
                        state.copy(state = AsyncState.Loaded(finalTotal == 0))
                    callback.onResult(
                        finalList.toList(),
                        0,
                        if (hasMore) finalTotal else finalList.size,
                        null,
                        page.plus(1).takeIf { hasMore })
                }
            }
        }
    }

    /**
     * Paging only moves forward from page 1, so nothing loads before it.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Brand>) =
        Unit

}
