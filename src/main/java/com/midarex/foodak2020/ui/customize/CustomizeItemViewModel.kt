/*
 * Tracks a customer's choices for one menu item (one option per option group, multi-select extras,
 * kept ingredients and quantity) and reposts a price after each accepted change.
 * initializeMenuItem must run first, because it sets menuItem, the base price and the extras list
 * that the other methods read. Each accepted setter call goes through updateTotal, which posts the
 * unit total times the quantity on amountStateLiveData. validateExtras checks the min and max
 * limits of each extra, then either posts a failure or builds an OrderItem through createCartItem,
 * posted on setValuesStateLiveData. getItemDetails separately loads item details from the
 * repository into menuItemLiveData as Loading, then Failed with a retry or Loaded.
 */
package com.midarex.foodak2020.ui.customize

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Extra
import com.midarex.foodak2020.models.brand.Ingredient
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.MenuOption
import com.midarex.foodak2020.models.cart.ItemExtra
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.OrderItemOption
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CustomizeItemViewModel(private val repository: Repository) : BaseViewModel(repository) {

    private val _amountStateLiveData = MutableLiveData<Event<AmountState>>()
    private val _setValuesStateLiveData = MutableLiveData<Event<SetValuesState>>()
    private val _menuItemLiveData = MutableLiveData<MenuItemState>()

    val amountStateLiveData: LiveData<Event<AmountState>> get() = _amountStateLiveData
    val setValuesStateLiveData: LiveData<Event<SetValuesState>> get() = _setValuesStateLiveData
    val menuItemLiveData: LiveData<MenuItemState> get() = _menuItemLiveData

    /**
     * Read by createCartItem, so calling validateExtras before initializeMenuItem throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var menuItem: MenuItem
    private val extras = ArrayList<Extra>()
    /**
     * Keyed by option group id, so choosing again in the same group replaces the earlier option
     * and its price.
     */
    private val selectedOptions = HashMap<Long, MenuOption>()
    private val selectedExtras = HashMap<Long, HashSet<MenuOption>>()
    /**
     * Holds the ingredients the customer keeps; createCartItem treats every ingredient of menuItem
     * missing from this set as removed, so it starts as if all were removed.
     */
    private var selectedIngredients = HashSet<Ingredient>()

    /**
     * Stays 0.0 when the item has a non-empty options list, so the price then comes only from the
     * selected options.
     */
    private var initialPrice = 0.0
    /**
     * Unit price without quantity; createCartItem stores it in the OrderItem as is.
     */
    private var currentTotal = 0.0
    private var currentAmount = 1

    /**
     * Set menuItem and find inital price
     */
    fun initializeMenuItem(menuItem: MenuItem, cartItem: OrderItem?) {
        this.menuItem = menuItem
        // Example: options null or empty gives initialPrice = menuItem.price; options of size 2
        // leave initialPrice at 0.0.
        menuItem.options?.let {
            if (it.isEmpty()) {
                initialPrice = menuItem.price
            }
        } ?: kotlin.run {
            initialPrice = menuItem.price
        }

        extras.addAll(menuItem.extras ?: ArrayList())
        cartItem?.let {
            currentAmount = cartItem.quantity
        }
        updateTotal()
    }

    fun setSelectedOption(optionGroupId: Long, selectedOption: MenuOption) {
        selectedOptions[optionGroupId] = selectedOption
        updateTotal()
    }

    fun setSelectedExtra(extraId: Long, selectedOption: MenuOption, add: Boolean): Boolean {
        val selectedOptionsList: HashSet<MenuOption> = selectedExtras[extraId] ?: HashSet()
        if (add) {
            // An extraId with no matching extra gives 0 and so no limit.
            val maxSelection = extras.firstOrNull { extraId == it.id }?.maxSelection ?: 0
            // maxSelection 0 is an edge which means unlimited
            if (maxSelection != 0 && selectedOptionsList.size + 1 > maxSelection) {
                return false
            } else {
                selectedOptionsList.add(selectedOption)
            }
        } else {
            selectedOptionsList.remove(selectedOption)
        }

        // A new set is stored only the first time; after that the stored set is changed in place.
        // Removing every option leaves an empty set behind.
        if (selectedExtras[extraId] == null) {
            selectedExtras[extraId] = selectedOptionsList
        }
        updateTotal()
        return true
    }

    fun setSelectedIngredients(selectedIngredient: Ingredient, add: Boolean) {
        if (add)
            selectedIngredients.add(selectedIngredient)
        else
            selectedIngredients.remove(selectedIngredient)
        // Ingredients do not change the price; this only reposts the current amount.
        updateTotal()
    }

    fun setCurrentAmount(amount: Int) {
        currentAmount = amount
        updateTotal()
    }

    private fun updateTotal() {
        viewModelScope.launch {
            var total = 0.0
            total = initialPrice

            selectedOptions.forEach { (_, value) ->
                value.price?.toDoubleOrNull()?.let {
                    total += it
                }
            }

            selectedExtras.values.forEach { value ->
                value.forEach {
                    val price = it.price?.toDoubleOrNull() ?: 0.0
                    total += price
                }
            }

            currentTotal = total
            val amountValue = total * currentAmount

            val state = AmountState(AsyncState.Loaded(amountValue))
            _amountStateLiveData.postValue(Event(state))
        }
    }

    fun validateExtras(specialInstructions: String) {
        // Stops at the first extra that fails, so only one error message is posted even if several
        // extras are wrong.
        viewModelScope.launch(Dispatchers.Default) {
            var errorMessage: String? = null

            for (extra in extras) {
                val selectedExtra = selectedExtras[extra.id]

                // Validating min, a min value of 0 is an edge, treat it as no validation
                if (extra.minSelection != 0 && (selectedExtra == null || selectedExtra.size < extra.minSelection)) {
                    errorMessage =
                        "${extra.name} ${getStringResource(
                            R.string.restaurant_details_err_extra_min,
                            extra.minSelection.toString()
                        )}"
                    break
                }

                // Validating max, a max value of 0 is an edge, treat it as no validation
                if (extra.maxSelection != 0 && (selectedExtra != null && selectedExtra.size > extra.maxSelection)) {
                    errorMessage =
                        "${extra.name} ${getStringResource(
                            R.string.restaurant_details_err_extra_max,
                            extra.maxSelection.toString()
                        )}"
                    break
                }
            }

            if (errorMessage != null) {
                val state = SetValuesState(AsyncState.Failed(Exception(errorMessage)))
                _setValuesStateLiveData.postValue(Event(state))
            } else {
                // createCartItem runs on the Default dispatcher here, which is why it posts with
                // postValue.
                createCartItem(specialInstructions)
            }
        }
    }

    // Creating order item for cart from selected menu item, options
    // and extras
    private fun createCartItem(specialInstructions: String) {
        eventLogger.logItemCustomizations(customizationInstruction = specialInstructions)
        // Clears header on the same MenuItem instance passed to initializeMenuItem before it is
        // embedded in the order item.
        menuItem.header = null
        val orderItem = OrderItem(
            menuItem.id, currentAmount, currentTotal,
            menuItem.customizable, menuItem, specialInstructions
        )

        menuItem.ingredients?.let { ingredients ->
            orderItem.removedIngredients.let { removedIngredient ->
                ingredients
                    .filter { !selectedIngredients.contains(it) }
                    .forEach {
                        it.name?.let {
                            // Each removed ingredient's display name is its name prefixed by the
                            // customization_label_remove string; ingredients without a name get no
                            // display name, but their id is still recorded.
                            orderItem.removedIngredientsNames.add("${getStringResource(R.string.customization_label_remove)} $it")
                        }

                        eventLogger.logItemCustomizations(
                            it.name,
                            EventLogger.EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE_VALUES[2]
                        )

                        removedIngredient.add(it.id)
                    }
            }
        }

        selectedExtras.forEach { (key, value) ->
            val names = ArrayList<String>()
            val itemExtra = orderItem.itemExtras
            val ids = ArrayList<Long>()

            value.forEach {
                it.name?.let { names.add(it) }
                eventLogger.logItemCustomizations(it.name, EventLogger.EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE_VALUES[1])
                ids.add(it.id)
            }

            // One ItemExtra is added per stored extra id, with empty id and name lists if all its
            // options were removed.
            itemExtra.add(ItemExtra(key, ids, names))
        }

        selectedOptions.forEach { (key, value) ->
            orderItem.itemOptions.add(
                OrderItemOption(key, value.id)
            )
            eventLogger.logItemCustomizations(value.name, EventLogger.EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE_VALUES[0])
        }

        val mainState = SetValuesState(AsyncState.Loaded(orderItem))
        _setValuesStateLiveData.postValue(Event(mainState))
    }

    fun getItemDetails(branchId: Long, itemId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Later posts copy this snapshot, changing only its first field.
            val state = _menuItemLiveData.value ?: MenuItemState()
            _menuItemLiveData.postValue(state.copy(AsyncState.Loading))

            // The failure callback posts Failed with a lambda that repeats this same request. If
            // the result or its body is null, no Loaded state is posted, and the state stays at
            // whatever the callback or Loading set.
            val result = repository.getItemDetails(
                branchId, itemId
            ) { e ->
                // on failure, offer a retry of the same request
                _menuItemLiveData.postValue(
                    state.copy(AsyncState.Failed(e) { getItemDetails(branchId, itemId) })
                )
            }

            result?.body?.let {
                _menuItemLiveData.postValue(
                    state.copy(AsyncState.Loaded(it))
                )
            }
        }
    }
}
