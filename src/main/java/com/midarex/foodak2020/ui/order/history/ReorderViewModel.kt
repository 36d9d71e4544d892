/*
 * Loads reorder items and story items from the repository on the IO dispatcher and publishes each
 * request's progress through LiveData as Loading, then Failed or Loaded. The two reorder flows
 * follow one path: fetch the items, read the current cart, then post the items together with
 * whether that cart holds items and its brand. Reorder results are wrapped in Event, while story
 * item states are posted directly. Each Failed state carries a lambda that repeats the same call
 * with the same argument.
 */
package com.midarex.foodak2020.ui.order.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.stories.ReorderStoryRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReorderViewModel(private val repository: Repository) : BaseViewModel(repository) {

    private val _reorderItemStateLiveData = MutableLiveData<Event<ReorderItemState>>()
    private val _reorderStoryItemStateLiveData = MutableLiveData<Event<ReorderItemState>>()
    private val _storyItemsStateLiveData = MutableLiveData<StoryItemsState>()
    /**
     * Read-only views of the private mutable holders, so only this ViewModel posts new states.
     */
    val reorderItemStateLiveData: LiveData<Event<ReorderItemState>> get() = _reorderItemStateLiveData
    val reorderStoryItemStateLiveData: LiveData<Event<ReorderItemState>> get() = _reorderStoryItemStateLiveData
    val storyItemsStateLiveData: LiveData<StoryItemsState> get() = _storyItemsStateLiveData

    fun getReorder(orderId: Long) {
        // postValue is used because this coroutine runs off the main thread, and LiveData delivers
        // only the latest of several quick posts, so Loading may never reach an observer.
        viewModelScope.launch(Dispatchers.IO) {
            _reorderItemStateLiveData.postValue(
                Event(
                    ReorderItemState(
                        state = AsyncState.Loading,
                    )
                )
            )
            // The trailing lambda receives the error and posts Failed with a retry that calls
            // getReorder again for the same orderId. A null result ends the coroutine, with no
            // further state posted after what the lambda sent.
            val data = repository.getReorder(orderId)
            {
                _reorderItemStateLiveData.postValue(
                    Event(
                        ReorderItemState(
                            state = AsyncState.Failed(it, { getReorder(orderId) })
                        )
                    )
                )
            } ?: return@launch
            // A response without a body or items also ends here, so Loading stays the last state
            // posted.
            val list = data.body?.items ?: return@launch
            // The cart is read only after the items arrive, so the flags describe the cart at that
            // moment.
            val cartOrder = repository.getCurrentCart()?.cartOrder
            // This is true when there is no cart or its item list is empty, so
            // filledCart below is true only when the current cart already holds items.
            val alreadyInCart = cartOrder?.items.isNullOrEmpty()
            val brandId = cartOrder?.brand
            // For example, a cart with two items of brand 7 gives filledCart true and cartBrandId
            // 7, while no cart gives false and null.
            _reorderItemStateLiveData.postValue(
                Event(
                    ReorderItemState(
                        state = AsyncState.Loaded(result = list),
                        filledCart = !alreadyInCart,
                        cartBrandId = brandId,
                    )
                )
            )
        }
    }

    /**
     * Same flow as getReorder, but it sends a request body and posts to its own holder, so both
     * results can be observed separately.
     */
    fun reorderStoryItem(reorderStoryRequestBody: ReorderStoryRequestBody) {
        viewModelScope.launch(Dispatchers.IO) {
            _reorderStoryItemStateLiveData.postValue(
                Event(
                    ReorderItemState(
                        state = AsyncState.Loading,
                    )
                )
            )
            val data = repository.reorderStoryItems(reorderStoryRequestBody)
            {
                _reorderStoryItemStateLiveData.postValue(
                    Event(
                        ReorderItemState(
                            state = AsyncState.Failed(it, { reorderStoryItem(reorderStoryRequestBody) })
                        )
                    )
                )
            } ?: return@launch
            val list = data.body?.items ?: return@launch
            val cartOrder = repository.getCurrentCart()?.cartOrder
            // As in getReorder, this is true when the cart is missing or empty.
            val alreadyInCart = cartOrder?.items.isNullOrEmpty()
            val brandId = cartOrder?.brand
            _reorderStoryItemStateLiveData.postValue(
                Event(
                    ReorderItemState(
                        state = AsyncState.Loaded(result = list),
                        filledCart = !alreadyInCart,
                        cartBrandId = brandId,
                    )
                )
            )
        }
    }

    /**
     * Unlike the reorder calls, this never reads the cart.
     */
    fun getStoryItems(storyId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            _storyItemsStateLiveData.postValue(
                StoryItemsState(
                    state = AsyncState.Loading,
                )
            )
            val data = repository.getStoryItems(storyId)
            {
                _storyItemsStateLiveData.postValue(
                    StoryItemsState(
                        state = AsyncState.Failed(it, { getStoryItems(storyId) })
                    )
                )
            } ?: return@launch
            // A missing body or item list stops here, leaving Loading as the last state posted.
            val list = data.body?.items ?: return@launch
            _storyItemsStateLiveData.postValue(
                StoryItemsState(
                    state = AsyncState.Loaded(result = list)
                )
            )
        }
    }

}
