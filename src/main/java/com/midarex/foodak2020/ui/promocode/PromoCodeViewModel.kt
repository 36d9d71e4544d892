/*
 * Runs two separate request flows for a brand's promo codes: loading the list, and checking one
 * code against an order total. Each public method launches a coroutine in viewModelScope and posts
 * Loading. It then calls the repository with an error callback and posts Loaded only when the
 * response holds data. A failure becomes a Failed state with a retry lambda that reruns the same
 * call with the same arguments.
 */
package com.midarex.foodak2020.ui.promocode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.promocode.ValidatePromoCodeRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PromoCodeViewModel(private val repository: Repository) : BaseViewModel(repository) {

    private val promoCodeItemStateMutable = MutableLiveData<PromoCodeItemState>()
    val promoCodeItemStateLiveData: LiveData<PromoCodeItemState> get() = promoCodeItemStateMutable

    private val validatePromoCodeStateMutable = MutableLiveData<ValidatePromoCodeState>()
    val validatePromoCodeStateLiveData: LiveData<ValidatePromoCodeState> get() =
        validatePromoCodeStateMutable

    fun getPromoCode(brandId: Long) {
        // postValue is used instead of setValue because this runs off the main thread. Posts made
        // in quick succession can merge, so observers may see only the latest state.
        viewModelScope.launch(Dispatchers.IO) {
            promoCodeItemStateMutable.postValue(
                PromoCodeItemState(AsyncState.Loading)
            )

            val promoCodeResponse = repository.getPromoCode(brandId) {
                promoCodeItemStateMutable.postValue(
                    PromoCodeItemState(
                        state = AsyncState.Failed(it) {
                            // Retry calls the whole method again, so Loading is posted once more
                            // before the request repeats.
                            getPromoCode(brandId)
                        }
                    )
                )
            }

            // If the response, body or items is null, nothing is posted here, and the state stays
            // Loading unless the error callback ran.
            promoCodeResponse?.body?.items?.let {
                promoCodeItemStateMutable.postValue(
                    PromoCodeItemState(state = AsyncState.Loaded(it))
                )
            }
        }
    }

    fun validatePromoCode(brandId: Long, promoCodeId: String, totalAmount: Double) {
        viewModelScope.launch(Dispatchers.Default) {
            validatePromoCodeStateMutable.postValue(
                ValidatePromoCodeState(AsyncState.Loading)
            )
            val body = ValidatePromoCodeRequestBody(brandId, promoCodeId, totalAmount)
            val validatePromoCodeResponse = repository.validatePromoCode(body) {
                validatePromoCodeStateMutable.postValue(
                    ValidatePromoCodeState(
                        state = AsyncState.Failed(it) {
                            validatePromoCode(brandId, promoCodeId, totalAmount)
                        }
                    )
                )
            }
            validatePromoCodeResponse?.body?.let {
                validatePromoCodeStateMutable.postValue(
                    ValidatePromoCodeState(AsyncState.Loaded(it))
                )
            }
        }
    }
}
