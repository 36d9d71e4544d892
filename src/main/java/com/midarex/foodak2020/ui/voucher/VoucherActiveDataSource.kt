/*
 * Feeds active vouchers to a paged list in pages fetched from the repository, posting Loading,
 * Loaded or Failed states to the shared LiveData as it goes. loadInitial fetches the first page
 * and hands the next key 2 to the paging library, which passes it to loadAfter; each later page
 * raises the key by one. currentTotal and hasMore carry the running item count between these
 * calls, so further loading stops once the server's total is reached.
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

/**
 * Paged data source for the active vouchers.
 * Loading states and failures (with a retry action) are posted to [stateLiveData].
 */
class VoucherActiveDataSource(
    private val repository: Repository,
    val stateLiveData: MutableLiveData<Event<VoucherActiveState>>,
    private val coroutineScope: CoroutineScope
) : PageKeyedDataSource<Int, Voucher>() {


    /**
     * Running count of items received by this source, compared with the server total after each
     * page.
     */
    private var currentTotal: Int = 0
    /**
     * Stays null until a page arrives, so loadAfter does not block before the first result; false
     * stops further loads.
     */
    private var hasMore: Boolean? = null

    companion object {
        val TAG: String = PageKeyedDataSource::class.java.name
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Voucher>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            stateLiveData.postValue(Event(VoucherActiveState(AsyncState.Loading)))
            // A failure posts a Failed state whose retry reruns loadInitial with the same params
            // and callback; a null result or body leaves the callback uncalled.
            val offeredVouchersPage = repository.getVoucherActiveListing {
                stateLiveData.postValue(
                    Event(VoucherActiveState(AsyncState.Failed(it) {
                        loadInitial(params, callback)
                    }))
                )
            }
            offeredVouchersPage?.body?.let {
                currentTotal = it.size
                // For example, total 25 and size 10 gives true.
                hasMore = it.total != currentTotal
                stateLiveData.postValue(
                    Event(VoucherActiveState(AsyncState.Loaded(it.total == 0)))
                )

                val page = it.items ?:  mutableListOf()
                // With placeholders the list is sized for the full server total; otherwise only
                // for the items received.
                val number = if (params.placeholdersEnabled) {
                    it.total
                } else {
                    (it.items ?: mutableListOf()).size
                }
                callback.onResult(page, 0, number, null, 2)

            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Voucher>
    ) {
        // Only a known false skips the load; null still fetches.
        if (hasMore == false) return

        coroutineScope.launch(Dispatchers.Main) {
            val offeredVouchersPage =
                repository.getVoucherActiveListing(params.key) {
                    stateLiveData.postValue(
                        Event(VoucherActiveState(AsyncState.Failed(it) {
                            loadAfter(params, callback)
                        }))
                    )
                }

            offeredVouchersPage?.body?.let {
                // Continuing the example, 10 + 10 = 20 keeps hasMore true, and the next 5 bring it
                // to 25 and false.
                currentTotal += it.size
                hasMore = it.total != currentTotal
                callback.onResult(it.items ?: mutableListOf(), params.key + 1)
            }
        }
    }

    /**
     * Earlier pages are never requested, so the callback is never invoked.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Voucher>
    ) = Unit

}
