package com.midarex.foodak2020.ui.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.CheckNewLocationRequestBody
import com.midarex.foodak2020.models.cart.ItemExtra
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.OrderItemOption
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.models.order.GetDeliveryFeeRequestBody
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.OrderType
import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.joda.time.DateTime

/**
 * The cart, kept in Room as one row, and its checkout. Every edit reads the stored cart, changes it
 * and saves it again under one lock, so edits made in quick succession are applied in order; the
 * screens see the result through cartLiveData. Callbacks run on the main thread.
 */
class CartViewModel(private val repository: Repository) : BaseViewModel(repository) {

    val cartLiveData: LiveData<Cart?> = repository.cartLiveData

    val checkNewLocationLiveData = MutableLiveData<Event<CheckNewLocationState>>()
    val checkoutStateLiveData = MutableLiveData<Event<CheckoutState>>()
    val deliveryFeeStateLiveData = MutableLiveData<Event<DeliveryFeeState>>()
    val suggestedItemsStateLiveData = MutableLiveData<Event<SuggestedItemsState>>()
    val branchesStateLiveData = MutableLiveData<Event<BranchesState>>()

    /**
     * The cart's brand with its branch nearest to the current address, as last loaded by
     * getSuggestedItemsById; null before that.
     */
    var currentBrand: Brand? = null
        private set

    private val cartMutex = Mutex()

    /**
     * Runs edit on the stored cart (null when there is none) and stores what it returns: a cart
     * with items is saved, one without items or null removes the stored cart. onDone runs after.
     */
    private fun editCart(onDone: (() -> Unit)? = null, edit: suspend (Cart?) -> Cart?) {
        viewModelScope.launch {
            cartMutex.withLock {
                val cart = edit(repository.getCurrentCart())
                cart?.cartOrder?.let { it.price = it.items.sumOf { item -> item.price * item.quantity } }
                if (cart?.cartOrder?.items.isNullOrEmpty()) repository.deleteCart() else repository.saveCart(cart)
            }
            onDone?.invoke()
        }
    }

    /**
     * Changes fields of the stored cart order; nothing is saved when there is no cart or nothing
     * changed.
     */
    private fun updateCartOrder(onDone: (() -> Unit)? = null, edit: (CartOrder) -> Unit) {
        viewModelScope.launch {
            cartMutex.withLock {
                val cart = repository.getCurrentCart()
                val cartOrder = cart?.cartOrder
                if (cartOrder != null) {
                    val before = cartOrder.copy()
                    edit(cartOrder)
                    if (cartOrder != before) repository.saveCart(cart)
                }
            }
            onDone?.invoke()
        }
    }

    /**
     * Two lines are the same dish when the menu item and every choice made on it are the same;
     * quantity and price aside.
     */
    private fun sameLine(a: OrderItem, b: OrderItem) =
        a.id == b.id && a.specialInstructions == b.specialInstructions && a.itemOptions == b.itemOptions &&
                a.removedIngredients == b.removedIngredients && a.itemExtras == b.itemExtras && a.itemBoxes == b.itemBoxes

    /**
     * A line equal to one already in the cart adds to its quantity.
     */
    private fun addLine(items: ArrayList<OrderItem>, item: OrderItem) {
        val line = items.firstOrNull { sameLine(it, item) }
        if (line == null) items.add(item) else line.quantity += item.quantity
    }

    /**
     * Adds an item of brandId, or replaces cartItem with it when editing a line. A cart of another
     * brand is replaced by a new one (the screens ask the user first); a new cart takes branchId.
     */
    fun addOrUpdateItem(
        item: OrderItem?,
        brandId: Long,
        branchId: Long,
        cashback: Cashback?,
        cartItem: OrderItem? = null,
        onSuccess: () -> Unit
    ) {
        item ?: return
        editCart(onSuccess) { stored ->
            val cart = stored?.takeIf { it.cartOrder?.brand == brandId }
                ?: Cart(cartOrder = CartOrder(brand = brandId, branch = branchId))
            val items = cart.cartOrder!!.items
            val index = cartItem?.let { edited -> items.indexOfFirst { sameLine(it, edited) } } ?: -1
            eventLogger.logAddToCart(
                EventLogger.EVENT_ADD_TO_CART_VALUES[
                    if (!item.customized) 1 else if (index < 0 && items.any { it.id == item.id }) 2 else 0]
            )
            if (index >= 0) items[index] = item else addLine(items, item)
            cart.cashback = cashback
            cart
        }
    }

    /**
     * One more (removeItem false) or one less of a cart line; a line brought to 0 leaves the cart.
     * callback gets the line's new quantity.
     */
    fun addOrRemoveCustomizedItem(item: OrderItem, removeItem: Boolean, cashback: Cashback?, callback: (Int) -> Unit) {
        var quantity = item.quantity
        editCart({ callback(quantity) }) { cart ->
            val items = cart?.cartOrder?.items ?: return@editCart cart
            val line = items.firstOrNull { sameLine(it, item) } ?: return@editCart cart
            line.quantity += if (removeItem) -1 else 1
            if (line.quantity <= 0) items.remove(line)
            quantity = line.quantity.coerceAtLeast(0)
            cashback?.let { cart.cashback = it }
            eventLogger.logIncreaseDecreaseItems(EventLogger.EVENT_INCREASE_DECREASE_ITEMS_VALUES[if (removeItem) 1 else 0])
            cart
        }
    }

    fun removeItem(item: OrderItem?) {
        item?.let { addOrRemoveCustomizedItem(it, true, null) {} }
    }

    /**
     * Puts the available items of a past order (or a story's) into the cart of brand_id.
     */
    fun addReorderedItemsToCart(
        items: List<ReorderItem>,
        brand_id: Long,
        branch_id: Long,
        specialInstructions: String,
        onSuccess: () -> Unit
    ) {
        editCart(onSuccess) { stored ->
            val cart = stored?.takeIf { it.cartOrder?.brand == brand_id }
                ?: Cart(cartOrder = CartOrder(brand = brand_id, branch = branch_id, specialInstructions = specialInstructions))
            items.filter { !it.itemUnavailable }.mapNotNull { it.orderItem }
                .forEach { addLine(cart.cartOrder!!.items, cartLine(it)) }
            cart
        }
    }

    /**
     * A line of a past order as a cart line, with the ids of its choices.
     */
    private fun cartLine(item: com.midarex.foodak2020.models.order.OrderItem) = OrderItem(
        item.id, item.quantity, item.price, item.customized, item.item, item.specialInstructions,
        itemOptions = ArrayList(item.itemOptions.orEmpty().map {
            OrderItemOption(it.upgradeOption?.id ?: 0, it.upgradeItemOption?.id ?: 0)
        }),
        removedIngredients = ArrayList(item.removedIngredients.orEmpty().map { it.id }),
        removedIngredientsNames = ArrayList(item.removedIngredients.orEmpty().mapNotNull { ingredient ->
            ingredient.name?.let { "${getStringResource(R.string.customization_label_remove)} $it" }
        }),
        itemExtras = ArrayList(item.itemExtras.orEmpty().map { extra ->
            ItemExtra(
                extra.extra?.id ?: 0,
                extra.extraItems.orEmpty().map { it.id }.toMutableList(),
                extra.extraItems.orEmpty().mapNotNull { it.name }.toMutableList()
            )
        })
    )

    fun assignVoucherToCart(voucher: Voucher?, onDone: () -> Unit) {
        editCart(onDone) { cart -> cart?.also { it.voucher = voucher } }
    }

    fun setPayments(paymentMethod: PaymentMethod) = updateCartOrder { it.paymentMethodType = paymentMethod }

    fun setAddress(addressId: Long?) = updateCartOrder { it.address = addressId }

    fun setOrderType(orderType: CartOrderType?) = updateCartOrder { it.type = orderType }

    /**
     * The order waiting for its online payment; the splash screen and clearCart look it up.
     */
    fun setOrderId(orderId: Long) = updateCartOrder { it.orderId = orderId }

    fun setInstructions(specialInstructions: String?, driverInstructions: String?, restaurantInstructions: String?) =
        updateCartOrder {
            it.specialInstructions = specialInstructions
            it.driverInstructions = driverInstructions
            it.restaurantInstructions = restaurantInstructions
        }

    /**
     * Empties the cart; an order still waiting for its online payment is dropped on the server too.
     */
    fun clearCart() {
        viewModelScope.launch {
            cartMutex.withLock {
                repository.getCurrentCart()?.cartOrder?.orderId?.let {
                    repository.clearCart(it, ClearCartFailure()::handleFailure)
                }
                repository.deleteCart()
            }
        }
    }

    /**
     * Asks the server whether brandId (the cart's brand when null) delivers to the new location
     * (the current one when lat/lng are null). The answer goes to checkNewLocationLiveData with
     * continueAction, for the screen to go on, warn or clear the cart; with no brand to check,
     * continueAction runs at once.
     */
    fun checkForNewBranch(lat: Double? = null, lng: Double? = null, brandId: Long? = null, continueAction: () -> Unit) {
        viewModelScope.launch {
            val brand = brandId ?: repository.getCurrentCart()?.cartOrder?.brand ?: return@launch continueAction()
            checkNewLocationLiveData.value = Event(CheckNewLocationState(AsyncState.Loading))
            val location = if (lat == null || lng == null) repository.getUserLocation() else null
            val body = CheckNewLocationRequestBody(brand, lat ?: location?.latitude, lng ?: location?.longitude)
            repository.findWithBranchTypeById(
                body,
                CheckForNewBranchFailure(this@CartViewModel, lat, lng, brandId, continueAction)::handleFailure
            )?.body?.let {
                checkNewLocationLiveData.value = Event(CheckNewLocationState(AsyncState.Loaded(it), continueAction))
            }
        }
    }

    /**
     * Loads the brand with its branch nearest to the current address and the items it suggests.
     * The cart moves to that branch.
     */
    fun getSuggestedItemsById(brandId: Long) {
        viewModelScope.launch {
            suggestedItemsStateLiveData.value = Event(SuggestedItemsState(AsyncState.Loading))
            val suggested = repository.findWithSuggestedItemsById(
                brandId,
                GetSuggestedItemsByIdFailure(this@CartViewModel, brandId)::handleFailure
            )?.body ?: return@launch
            currentBrand = suggested.brand
            suggested.brand?.nearestBranch?.id?.let { branchId -> updateCartOrder { it.branch = branchId } }
            suggestedItemsStateLiveData.value = Event(SuggestedItemsState(AsyncState.Loaded(suggested.suggestedItems ?: listOf())))
        }
    }

    fun getBranchesById(brandId: Long) {
        viewModelScope.launch {
            branchesStateLiveData.value = Event(BranchesState(AsyncState.Loading))
            repository.getNearestBranches(brandId, GetBranchesByIdFailure(this@CartViewModel, brandId)::handleFailure)
                ?.body?.let { branchesStateLiveData.value = Event(BranchesState(AsyncState.Loaded(it.items ?: listOf()))) }
        }
    }

    /**
     * The fee of delivering the cart from branchId to the current address; the cart keeps it.
     */
    fun getDeliveryFees(branchId: Long, total: Double, showPopUp: Boolean) {
        viewModelScope.launch {
            deliveryFeeStateLiveData.value = Event(DeliveryFeeState(AsyncState.Loading, showPopUp))
            val fee = repository.getDeliveryFees(
                GetDeliveryFeeRequestBody(branchId, total),
                GetDeliveryFeesFailure(this@CartViewModel, showPopUp, branchId, total)::handleFailure
            )?.body ?: return@launch
            fee.deliveryFee?.let { deliveryFee -> updateCartOrder { it.deliveryFees = deliveryFee } }
            deliveryFeeStateLiveData.value = Event(DeliveryFeeState(AsyncState.Loaded(fee), showPopUp))
        }
    }

    /**
     * Sends the cart as an order with the checkout's choices. The server's order (with a checkout
     * URL when it waits for an online payment) or the failure with its retry goes to
     * checkoutStateLiveData.
     */
    fun addNewOrder(
        orderType: CartOrderType?,
        branchId: Long,
        specialInstructions: String?,
        driverInstructions: String?,
        restaurantInstructions: String?,
        scheduledTime: DateTime?,
        paymentMethod: PaymentMethod,
        deliveryCharge: Double,
        selectedPaymentCardId: Long?,
        promoCodeId: String?,
        discountValue: Double?,
        storyId: Long,
        deductFromWallet: Boolean?,
        remainingVoucherAmount: Double?,
        totalToPay: Double
    ) {
        viewModelScope.launch {
            val cart = repository.getCurrentCart() ?: return@launch
            checkoutStateLiveData.value = Event(CheckoutState(AsyncState.Loading))
            val order = cart.cartOrder!!.copy(
                branch = branchId,
                type = orderType,
                paymentMethodType = paymentMethod,
                specialInstructions = specialInstructions,
                driverInstructions = driverInstructions,
                restaurantInstructions = restaurantInstructions,
                scheduledAt = scheduledTime,
                deliveryFees = deliveryCharge,
                cardId = selectedPaymentCardId,
                promoCodeId = promoCodeId,
                discountValue = discountValue ?: 0.0,
                storyId = storyId.takeIf { it != 0L },
                deductFromWallet = deductFromWallet,
                remainingVoucherAmount = remainingVoucherAmount,
                voucherId = cart.voucher?.id,
                totalPrice = totalToPay
            )
            repository.addOrder(
                order,
                AddNewOrderFailure(
                    this@CartViewModel, orderType, branchId, specialInstructions, driverInstructions,
                    restaurantInstructions, scheduledTime, paymentMethod, deliveryCharge, selectedPaymentCardId,
                    promoCodeId, discountValue, storyId, deductFromWallet, remainingVoucherAmount, totalToPay
                )::handleFailure
            )?.body?.let { checkoutStateLiveData.value = Event(CheckoutState(AsyncState.Loaded(it))) }
        }
    }

    /**
     * Logs the placed order with the cart it came from, then empties the cart.
     */
    fun logOrderAndClearCart(order: OrderDetails, storyId: Long) {
        viewModelScope.launch {
            cartMutex.withLock {
                val cartOrder = repository.getCurrentCart()?.cartOrder
                val branch = order.brand?.nearestBranch ?: currentBrand?.nearestBranch
                eventLogger.logCartCheckout(
                    cartOrder?.items ?: listOf(),
                    (order.type?.name ?: cartOrder?.type?.name).orEmpty(),
                    (order.brand?.name ?: currentBrand?.name).orEmpty(),
                    branch?.name.orEmpty(),
                    listOfNotNull(order.specialInstructions, cartOrder?.driverInstructions, cartOrder?.restaurantInstructions)
                        .filter { it.isNotBlank() }.joinToString(),
                    // Take-away is always scheduled; delivery is ordered now.
                    EventLogger.EVENT_CART_CHECKOUT_PROPERTY_ORDER_SCHEDULE_VALUES[if (order.type == OrderType.TAKEAWAY) 1 else 0],
                    order.paymentMethodType?.name.orEmpty(),
                    order.deliveryFees ?: 0.0,
                    order.totalPrice ?: 0.0,
                    order.id,
                    repository.getUserFromDb()?.id,
                    repository.getUserLocation()?.locationZoneId?.toString(),
                    null,
                    storyId.takeIf { it != 0L }
                )
                repository.deleteCart()
            }
        }
    }
}
