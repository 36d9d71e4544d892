/*
 * Computes a box item's displayed price from its unit price and the chosen amount, builds the cart
 * OrderItem, and loads item details. initializeMenuItem must run before createCartItem because
 * menuItem is lateinit. Both initializeMenuItem and setCurrentAmount recompute the price on a
 * background coroutine, which posts a one-shot Event and stores currentTotal for later cart
 * creation. Detail loading posts Loading, then either Failed with a retry or Loaded, into
 * menuItemLiveData.
 */
package com.midarex.foodak2020.ui.boxitem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.ItemBox
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BoxCustomizeViewModel constructor(
    private val repository: Repository
) : BaseViewModel(repository) {

    private val _boxPriceStateLiveData = MutableLiveData<Event<BoxPriceState>>()
    val boxPriceStateLiveData: LiveData<Event<BoxPriceState>>
        get() = _boxPriceStateLiveData

    private val _menuItemLiveData = MutableLiveData<MenuItemState>()
    val menuItemLiveData: LiveData<MenuItemState>
        get() = _menuItemLiveData

    /**
     * Starts at one box; setCurrentAmount overwrites it without any range check.
     */
    private var currentBoxAmount: Int = 1
    private var currentTotal: Double = 0.toDouble()
    private lateinit var menuItem: MenuItem
    private var initialPrice: Double = 0.toDouble()

    fun initializeMenuItem(menuItem: MenuItem) {
        this.menuItem = menuItem
        initialPrice = menuItem.price
        updateTotal()
    }

    fun setCurrentAmount(amount: Int) {
        currentBoxAmount = amount
        updateTotal()//update total based on new amount
    }

    /**
     * Posts amount times unit price but keeps only the unit price in currentTotal: price 12.5 and
     * amount 3 post 37.5 and store 12.5. Before initializeMenuItem, initialPrice is 0, so 0 is
     * posted.
     */
    private fun updateTotal() {
        viewModelScope.launch(Dispatchers.Default) {
            var total = initialPrice
            _boxPriceStateLiveData.postValue(Event(BoxPriceState((AsyncState.Loaded(currentBoxAmount * total)))))
            currentTotal = total
        }
    }

    fun createCartItem(
        specialInstructions: String,
        itemBox: ArrayList<ItemBox>
    ): OrderItem {
        eventLogger.logItemCustomizations(null, null, specialInstructions)
        return OrderItem(
            id = menuItem.id,
            quantity = currentBoxAmount,
            price = currentTotal,
            customized = menuItem.customizable,
            menuItem = menuItem,
            specialInstructions = specialInstructions,
            itemBoxes = itemBox
        )
    }

    fun getItemDetails(branchId: Long, itemId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // The state is read once, so every later post copies this snapshot and changes only
            // its first property.
            val currentState = _menuItemLiveData.value ?: MenuItemState()
            _menuItemLiveData.postValue(currentState.copy(AsyncState.Loading))
            // The lambda runs on failure and posts Failed with a retry that repeats the whole
            // request; a null body posts nothing after Loading.
            val response = repository.getItemDetails(branchId, itemId) {
                _menuItemLiveData.postValue(
                    currentState.copy(AsyncState.Failed(it) {
                        getItemDetails(branchId, itemId)
                    })
                )
            }
            response?.body?.let {
                _menuItemLiveData.postValue(currentState.copy(AsyncState.Loaded(it)))
            }
        }
    }
}
