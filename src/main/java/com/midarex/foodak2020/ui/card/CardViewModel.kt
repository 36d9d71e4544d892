/*
 * Loads and deletes cards through the repository on a background coroutine, publishing each
 * request's progress as AsyncState in CardState or DeleteCardState LiveData. Each call posts
 * Loading first, then Failed with a retry lambda that reruns the same call, or Loaded.
 */
package com.midarex.foodak2020.ui.card

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CardViewModel(private val repository: Repository) : BaseViewModel(repository) {
    val cardStateLiveData = MutableLiveData<CardState>()
    val deleteCardStateLiveData = MutableLiveData<DeleteCardState>()

    fun getCards() {
        viewModelScope.launch(Dispatchers.Default) {
            cardStateLiveData.postValue(CardState(AsyncState.Loading))

            val cardListDto = repository.getCards { exception: Exception ->
                cardStateLiveData.postValue(CardState(AsyncState.Failed(exception) {
                    getCards()
                }))
            }

            // If the result, its body or its items is null, nothing further is posted here, so the
            // error callback's Failed or Loading stays last.
            cardListDto?.body?.items?.let { cards ->
                cardStateLiveData.postValue(CardState(AsyncState.Loaded(cards)))
            }
        }
    }

    fun deleteCard(cardId: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            deleteCardStateLiveData.postValue(DeleteCardState(AsyncState.Loading))

            val commonResponseDto = repository.deleteCard(cardId) { exception: Exception ->
                deleteCardStateLiveData.postValue(DeleteCardState(AsyncState.Failed(exception) {
                    deleteCard(cardId)
                }))
            }

            // Only the exact status "success" posts Loaded(null); any other status posts nothing
            // after Loading.
            if (commonResponseDto?.status == "success") {
                deleteCardStateLiveData.postValue(DeleteCardState(AsyncState.Loaded(null)))
            }
        }
    }
}
