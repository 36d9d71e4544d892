/*
 * Builds VoucherInActiveDataSource instances for the Paging library. Every source it makes
 * receives the same repository, state LiveData and coroutine scope, so all of them post to one
 * shared state stream. The companion create only wraps the constructor.
 */
package com.midarex.foodak2020.ui.voucher

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

class VoucherInActiveDataSourceFactory(
    private val repository: Repository,
    private val statesLiveData: MutableLiveData<Event<VoucherViewModel.VoucherInActiveState>>,
    private val coroutineScope: CoroutineScope
) :
    DataSource.Factory<Int, Voucher>() {

    init {
        create()
    }

    /**
     * Each call returns a new source, so after an invalidation the pager starts again with
     * currentTotal at zero and hasMore null.
     */
    override fun create(): DataSource<Int, Voucher> {
        return VoucherInActiveDataSource(
            repository,
            statesLiveData,
            coroutineScope
        )
    }

    companion object {
        fun create(
            repository: Repository,
            statesLiveData: MutableLiveData<Event<VoucherViewModel.VoucherInActiveState>>,
            coroutineScope: CoroutineScope
        ) = VoucherInActiveDataSourceFactory(
            repository,
            statesLiveData,
            coroutineScope
        )
    }
}
