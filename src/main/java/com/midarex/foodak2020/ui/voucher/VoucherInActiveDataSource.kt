/*
 * Loads inactive vouchers page by page for the Paging library, reporting progress through
 * stateLiveData as one-shot events. loadInitial fetches the first listing and loadAfter fetches
 * later pages by key. Both share currentTotal and hasMore: each response adds its size to the
 * running count, and loadAfter stops once that count equals the server's total. A failure posts a
 * Failed state whose retry lambda re-runs the same load with the same params and callback.
 * loadBefore is empty, so paging only moves forward.
 */
package com.midarex.foodak2020.ui.voucher

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VoucherInActiveDataSource(
    private val repository: Repository,
    val stateLiveData: MutableLiveData<Event<VoucherViewModel.VoucherInActiveState>>,
    private val coroutineScope: CoroutineScope
) :
    PageKeyedDataSource<Int, Voucher>() {

    companion object {
        val TAG = PageKeyedDataSource::class.java.name
    }

    private var currentTotal: Int = 0
    /**
     * Stays null until the first response, so an early loadAfter still runs; for example, a total
     * of 25 over pages of 10, 10 and 5 reaches 25 and sets it to false.
     */
    private var hasMore: Boolean? = null

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Voucher>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(
                Event(
                    VoucherViewModel.VoucherInActiveState(
                        AsyncState.Loading
                    )
                )
            )
            // The lambda handles request failures; a null result or body skips the success block,
            // and the callback is then never called.
            repository.getVoucherInActiveListing {
                stateLiveData.postValue(
                    Event(
                        VoucherViewModel.VoucherInActiveState(
                            AsyncState.Failed(it) {
                                loadInitial(params, callback)
                            }
                        )
                    )
                )
            }?.body?.let {
                currentTotal = it.size
                // Compares the server's total with the items received so far, not with a page
                // count.
                hasMore = it.total != currentTotal
                // Loaded carries true only when the server reports zero vouchers. With
                // placeholders enabled the pager is told the server total so it can size the list;
                // otherwise it gets just the received item count. The null previous key means no
                // page exists before the first.
                stateLiveData.postValue(
                    Event(
                        VoucherViewModel.VoucherInActiveState(
                            AsyncState.Loaded(it.total == 0)
                        )
                    )
                )
                // The next page to load after the initial one is page 2
                callback.onResult(
                    it.items ?: ArrayList(),
                    0,
                    if (params.placeholdersEnabled) it.total else (it.items ?: ArrayList()).size,
                    null,
                    2
                )
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Voucher>
    ) {
        // Returning without calling the callback simply ends forward paging.
        if (hasMore == false) return
        coroutineScope.launch(Dispatchers.Main) {
            // The key is a page number and the next key is key + 1, so pages run 2, 3, 4 and so
            // on.
            repository.getVoucherInActiveListing(params.key) {
                stateLiveData.postValue(
                    Event(
                        VoucherViewModel.VoucherInActiveState(
                            AsyncState.Failed(it) {
                                loadAfter(params, callback)
                            }
                        )
                    )
                )
            }?.body?.let {
                // Accumulates across pages so hasMore compares the whole loaded count with the
                // total.
                currentTotal += it.size
                hasMore = it.total != currentTotal
                callback.onResult(it.items ?: ArrayList(), params.key + 1)
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Voucher>
    ) {
    }
}
