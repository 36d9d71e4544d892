/*
 * Builds VoucherActiveDataSource instances that all share one repository, one state LiveData and
 * one coroutine scope, so whoever observes that LiveData sees the states of every source it
 * creates. The paging library calls create() whenever it needs a new source, for example after the
 * current one is invalidated.
 */
package com.midarex.foodak2020.ui.voucher

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.CoroutineScope

/**
 * Data source factory to be used to create instances of [VoucherActiveDataSource]
 */
class VoucherActiveDataSourceFactory constructor(
    private val repository: Repository,
    private val statesLiveData: MutableLiveData<Event<VoucherActiveState>>,
    private val coroutineScope: CoroutineScope
) : DataSource.Factory<Int, Voucher>(){

    companion object {

        /**
         * Forwards its arguments unchanged to the constructor.
         */
        fun create(repository: Repository,
                   statesLiveData: MutableLiveData<Event<VoucherActiveState>>,
                   coroutineScope: CoroutineScope): VoucherActiveDataSourceFactory {
            return VoucherActiveDataSourceFactory(
                repository,
                statesLiveData,
                coroutineScope
            )
        }
    }

    init {
        create()
    }

    /**
     * Each call returns a new source whose counters start at zero and null, so paging restarts
     * from the first page.
     */
    override fun create(): DataSource<Int, Voucher> {
        return VoucherActiveDataSource(
            repository,
            statesLiveData,
            coroutineScope
        )
    }


}
