/*
 * Holds paged LiveData listings for active and inactive vouchers, plus a one-shot state stream for
 * each. Each listing call builds a fresh data source factory from the repository, its state
 * LiveData and viewModelScope, so loads run in that scope and report progress through the matching
 * state stream. The returned LiveData is also stored, so later reads through the getter or the
 * public property see the most recent listing.
 */
package com.midarex.foodak2020.ui.voucher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

class VoucherViewModel(
    private val repository: Repository
) : BaseViewModel(repository) {
    private var listVoucherActiveLiveData: LiveData<PagedList<Voucher>>? = null
    /**
     * Reading this before getVoucherInActiveListing has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listVoucherInActiveLiveData: LiveData<PagedList<Voucher>>

    private val stateVoucherActiveLiveData = MutableLiveData<Event<VoucherActiveState>>()
    private val stateVoucherInActiveLiveData = MutableLiveData<Event<VoucherInActiveState>>()

    //region Voucher Active
    fun getVoucherActiveStateLiveData(): LiveData<Event<VoucherActiveState>> = stateVoucherActiveLiveData
    fun getListVoucherActiveLiveData() = listVoucherActiveLiveData

    /**
     * Lets the screen replace or clear the stored active listing without building a new one.
     */
    fun setListVoucherActiveLiveData(listVoucherActiveLiveData: LiveData<PagedList<Voucher>>?) {
        this.listVoucherActiveLiveData = listVoucherActiveLiveData
    }

    /**
     * Pages hold 10 items and the first load asks for 20; the next page is requested once reading
     * comes within 2 items of the loaded end. Null placeholders stand in for positions not yet
     * loaded.
     */
    fun getVoucherActiveListing(): LiveData<PagedList<Voucher>> {
        listVoucherActiveLiveData = VoucherActiveDataSourceFactory.create(
            repository = repository,
            stateVoucherActiveLiveData,
            viewModelScope
        ).toLiveData(
            config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20)
                .setPrefetchDistance(2)
                .setPageSize(10).build()
        )
        return listVoucherActiveLiveData!!
    }
    //endregion

    //region Voucher InActive
    fun getVoucherInActiveStateLiveData(): LiveData<Event<VoucherInActiveState>> = stateVoucherInActiveLiveData

    fun getVoucherInActiveListing(): LiveData<PagedList<Voucher>> {
        listVoucherInActiveLiveData = VoucherInActiveDataSourceFactory.create(
            repository = repository,
            stateVoucherInActiveLiveData,
            viewModelScope
        ).toLiveData(
            config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20)
                .setPrefetchDistance(2)
                .setPageSize(10).build()
        )
        return listVoucherInActiveLiveData
    }

    /**
     * Defaults to AsyncState.Init, so VoucherInActiveState() with no arguments carries the Init
     * state.
     */
    data class VoucherInActiveState(val state: AsyncState<Boolean> = AsyncState.Init)
    //endregion
}
