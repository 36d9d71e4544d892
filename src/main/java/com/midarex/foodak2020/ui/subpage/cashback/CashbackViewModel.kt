/*
 * Loads a cashback offer's brands through the repository and publishes the progress as
 * CashbackBrandsState LiveData. It posts Loading first, then either Failed with a retry action
 * when the repository reports an error, or Loaded with the response items.
 */
package com.midarex.foodak2020.ui.subpage.cashback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CashbackViewModel(
    private val repository: Repository
) : BaseViewModel(repository) {

    private val stateLiveData = MutableLiveData<CashbackBrandsState>()

    val liveData: LiveData<CashbackBrandsState>
        get() = stateLiveData

    fun getCashBackBrands(cashbackId: Long ) {
        // The work runs on Dispatchers.Default, off the main thread, which is why every update
        // uses postValue rather than setValue.
        viewModelScope.launch(Dispatchers.Default) {
            stateLiveData.postValue(CashbackBrandsState(AsyncState.Loading))
            // The lambda is the repository's error callback, and the Failed retry action reruns
            // this load with the same cashbackId.
            val response = repository.getCashbackBrands(cashbackId) {
                stateLiveData.postValue(
                    CashbackBrandsState(AsyncState.Failed(it) { getCashBackBrands(cashbackId) })
                )
            }

            // If the body or items are null, nothing more is posted here, so observers keep the
            // last state.
            response?.body?.items?.let {
                stateLiveData.postValue(CashbackBrandsState(AsyncState.Loaded(it)))
            }
        }
    }

    /**
     * A new state defaults to Init, which the controller renders as loaders.
     */
    data class CashbackBrandsState(
        val state: AsyncState<List<Brand>> = AsyncState.Init
    )
}
