/*
 * Runs the checkout screen for a single cart. It observes the cart, suggested-items, branches,
 * delivery-fee, wallet and checkout streams from the view models, and turns each new state into
 * visible views and into fields held on the activity. Prices travel mostly through the on-screen
 * text: updateTotalAmount reads the items price and the delivery charge back from their text
 * views, then subtracts a promo discount, a voucher and an optional wallet share to get the shown
 * total and totalToPay. Order type, schedule, instructions and payment method are collected from
 * listeners and dialogs. The checkout button validates them, fetches a fresh delivery fee for
 * delivery orders, and shows a confirmation whose action calls addNewOrder. The checkout result
 * either opens the payment gateway or hands the order details back through setResult.
 */
package com.midarex.foodak2020.ui.cart

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.NearestBranch
import com.midarex.foodak2020.models.brand.OpeningHours
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.brand.PreparationTime
import com.midarex.foodak2020.models.brand.WeekDay
import com.midarex.foodak2020.models.card.Card
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.models.order.GetDeliveryFee
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.promocode.PromoCode
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.card.PaymentMethodsDialog
import com.midarex.foodak2020.ui.cart.dialog.RangeTimePickerDialog
import com.midarex.foodak2020.ui.cart.gateway.PaymentGatewayWidget
import com.midarex.foodak2020.ui.cart.takeaway.SelectTakeawayBranchDialog
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog
import com.midarex.foodak2020.ui.promocode.PromoCodeActivity
import com.midarex.foodak2020.ui.promocode.PromoCodeInvalidOrExpiredDialog
import com.midarex.foodak2020.ui.promocode.PromoCodePendingAmountDialog
import com.midarex.foodak2020.ui.promocode.PromoCodeSuccessfullyAppliedDialog
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.ui.wallet.WalletViewModel
import com.midarex.foodak2020.utils.OpeningHoursManager
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.formatDecimal
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.formattedWithTime
import com.midarex.foodak2020.utils.extensions.fromCurrencyToDouble
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.liveevent.EventObserver
import org.joda.time.DateTime
import org.joda.time.Duration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Locale

/**
 * Serves as the click listener of the cart items adapter, which reports amount changes and edit
 * taps. It is also the callback of the payment methods dialog, through selectedPayment.
 */
class CartActivity : BaseActivity(R.layout.activity_cart),
    CartItemsListAdapter.ItemClickListener,
    PaymentMethodsDialog.PaymentMethodsInterface {

    companion object {
        /**
         * These are intent extra keys for the result returned to the launching activity.
         * ORDER_DETAILS carries the created order, and NEW_DELIVERY_FEES carries the latest fee
         * the server reported.
         */
        const val ORDER_DETAILS = "order_details"
        const val ORDER_ID = "order_id"
        const val NEW_DELIVERY_FEES = "new_delivery_fees"
        const val CART_ACTIVITY = 23
    }

    private val eventLogger: EventLogger by inject()
    val cartViewModel: CartViewModel by viewModel()
    /**
     * Only selectedPayment writes this flag and isDebitCardSelected, and at most one of the two is
     * true. selectPaymentMethod leaves them untouched. When the checkout returns a checkout URL
     * and neither flag is set, no order id is stored before the gateway opens.
     */
    private var isCardSelected = false
    private var isDebitCardSelected = false
    /**
     * Copied from every cart emission. It is passed unchanged to the item customize dialogs and to
     * amount changes.
     */
    private var currentCashback: Cashback? = null
    /**
     * Read from the launching intent on every access, and 0 when the extra is absent. It is
     * forwarded with the new order and with the order log.
     */
    private val storyId
        get() = intent.getLongExtra("storyId", 0)
    /**
     * Taken from every cart emission. When it is non-null, the voucher button becomes a remove
     * button and updateTotalAmount subtracts the voucher.
     */
    private var currentVoucher: Voucher? = null

    /**
     * The activity itself receives the adapter's amount and edit callbacks.
     */
    private val cartItemsListAdapter = CartItemsListAdapter(this)
    /**
     * Add taps on a suggested item open the customize dialog for that item.
     */
    private val suggestedItemsListAdapter =
        SuggestedItemsListAdapter({ onSuggestedAddItemClicked(it) })
    /**
     * Taken from the cart's brand on each emission. It is passed to VoucherActivity and to the
     * item dialogs.
     */
    var currentBrandId: Long = 0
    private var currentBrandSelected: Brand? = null
    /**
     * Null means no explicit time was chosen, and scheduledTime then falls back to the earliest
     * allowed time. The "order now" choice and the time picker set it. Any other schedule choice
     * clears it.
     */
    private var selectedDateTime: DateTime? = null
    /**
     * Rebuilt by every setUpScheduleView call. getOpeningHoursManager asserts it is non-null, so
     * the schedule radio group, the time picker and delivery validation depend on
     * setUpScheduleView having run first, which setUpBrandViews does. scheduledTime creates one
     * itself if it is missing.
     */
    private var openingHoursManager: OpeningHoursManager? = null
    /**
     * Stays null until selectDelivery runs. Checkout validation rejects a null order type.
     */
    private var currentOrderType: CartOrderType? = null
    /**
     * Null means no method is chosen. clearPayment resets it. Validation turns null into CASH only
     * when the shown total is zero.
     */
    private var paymentMethod: PaymentMethod? = null
    /**
     * Follows the cart's branch, except while takeaway is selected, when the branch picked in the
     * takeaway dialog is kept. getDeliveryFees and the item dialogs assert it is non-null.
     */
    private var currentBranchId: Long? = null
    /**
     * The address for which suggested items were last requested. A different address triggers a
     * new request.
     */
    private var addressId: Long? = null
    /**
     * Recomputed by every updateTotalAmount call. It is null whenever no promo code applies and is
     * sent with the order.
     */
    private var discountValue: Double? = null
    /**
     * The last fee received from the server or taken from the cart. When it is non-null, it
     * overrides the fee argument of updateTotalAmount, unless the fee row is covered for takeaway.
     */
    private var newDeliveryFees: Double? = null
    /**
     * The last cart price seen. A different price starts a silent delivery fee refresh, so the fee
     * follows the basket value.
     */
    private var currentCartItemsTotal: Double = 0.0
    /**
     * Rewritten by every updateTotalAmount call and sent with the order.
     */
    private var totalToPay = 0.0
    /**
     * Ensures the instruction views are restored from the cart, and their listeners attached, only
     * on the first showCartViews call.
     */
    private var textChangeListenerAdded = false
    private var currentCart: Cart? = null
    /**
     * Set from the PromoCodeActivity result and cleared by removePromoCode. updateTotalAmount
     * turns it into discountValue.
     */
    private var currentPromoCode: PromoCode? = null
    private var loadingDialog: ProgressDialog? = null
    /**
     * Holds the promo code's id after updateTotalAmount has applied it, and null otherwise. This
     * is the id sent with the order.
     */
    private var promoCodeId: String? = null
    /**
     * The part of the voucher left after it covers the total. It is null when no voucher is
     * applied.
     */
    private var remainingVoucherAmount: Double? = null
    /**
     * This and the next three flags are copied from the brand in setUpOrderType.
     */
    private var brandAcceptsCash = false
    private var brandAcceptsSkipCash = false
    private var brandAcceptsDebitCard = false
    private var brandAcceptsCard = false
    /**
     * Id of the saved card chosen in the payment dialog. It is null for every method other than a
     * picked card.
     */
    private var selectedPaymentCardId: Long? = null
    private var selectPaymentMethodsOptions = false
    /**
     * Rebuilt by setupPaymentMethodsOptions each time the order type is chosen. Until then it is
     * null, so the payment row does nothing before delivery or takeaway is picked.
     */
    private var paymentMethodsDialog: PaymentMethodsDialog? = null
    /**
     * Created in setUpOrderType. The branches observer and openBranchSelection use it, so both
     * rely on setUpOrderType having run.
     */
    private lateinit var selectBranchDialog: SelectTakeawayBranchDialog

    /**
     * currentName, currentLat and currentLng are refreshed from the current location stream. They
     * default to an empty name and 0.0 when the location is null.
     */
    var currentName: String = ""
    var currentLat = 0.0
    var currentLng = 0.0
    /**
     * Set after the edit dialog opens, so the next cart list is applied with a full
     * notifyDataSetChanged.
     */
    private var updateCart = false
    private var selectedCard: Card? = null
    /**
     * The driver instruction radio that is currently checked. Its check listeners update it 50 ms
     * late, so the click listener still sees the previous value.
     */
    private var selectedRadioDriverView: CompoundButton? = null
    /**
     * Mirrors the wallet checkbox. updateTotalAmount subtracts the wallet share only while it is
     * true.
     */
    private var deductFromWallet = false
    /**
     * Balance from the wallet details request. It stays null until that request loads, and
     * updateTotalAmount treats null as 0.0.
     */
    private var walletAmount: Double? = null

    private val walletViewModel by viewModel<WalletViewModel>()

    /**
     * Injected with this activity as its parameter. setupViews registers it as a lifecycle
     * observer before any gateway can be shown.
     */
    private val paymentGatewayWidget by inject<PaymentGatewayWidget> { parametersOf(this) }

    /**
     * Wires every listener and observer. The first cart emission calls setUpAddressesViews. Its
     * location observer requests suggested items, and their Loaded state calls setUpBrandViews and
     * a silent fee refresh. Brand-dependent views therefore appear only after that chain finishes.
     */
    override fun setupViews() {
        eventLogger.logViewCart()
        setToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.cart_title)

        setUpCartViews()
        setUpSuggestedItemsViews()

        lifecycle.addObserver(paymentGatewayWidget)

        // A delivery order first asks for a fresh fee with the pop-up flag, so the confirmation
        // can show a fee that changed. A takeaway order goes straight to the confirmation with the
        // branch name.
        findViewById<MaterialButton>(R.id.buttonCheckout).setOnClickListener {
            if (validateFieldsForCheckout()) {
                if (currentOrderType == CartOrderType.DELIVERY) {
                    getDeliveryFees(true)
                } else {
                    showConfirmDialog(takeaway = true)
                }
            }
        }

        cartViewModel.checkoutStateLiveData.observe(this, EventObserver { eventState ->
            when (val state = eventState.state) {
                AsyncState.Init -> showLoading(false)
                AsyncState.Loading -> showLoading(true)
                is AsyncState.Loaded<OrderDetails> -> {
                    showLoading(false)
                    // A checkout URL means online payment. The order id is read from the gateway
                    // body under a key that depends on the card kind flag set by selectedPayment.
                    if (state.result.checkoutUrl != null) {

                        if (isCardSelected) {
                            cartViewModel.setOrderId(state.result.jsonBody!!.getValue("reference_number").toLong())

                        } else if (isDebitCardSelected) {
                            cartViewModel.setOrderId(state.result.jsonBody!!.getValue("vpc_MerchTxnRef").toLong())
                        }

                        // The gateway gets both the URL and the body. The body is asserted
                        // non-null here too.
                        paymentGatewayWidget.showGateway(
                            state.result.checkoutUrl,
                            state.result.jsonBody!!
                        )
                    } else {
                        // With no URL, the order is done. The details and any newer fee go back
                        // with RESULT_OK, and the view model then logs the order and clears the
                        // cart. The cart observer finishes the activity whenever it receives a
                        // null or empty cart.
                        val intent = Intent()
                        intent.putExtra(ORDER_DETAILS, state.result)
                        newDeliveryFees?.let {
                            intent.putExtra(NEW_DELIVERY_FEES, it)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        cartViewModel.logOrderAndClearCart(state.result, storyId)
                    }
                }
                is AsyncState.Failed -> {
                    showLoading(false)
                    // A failure whose message is exactly "invalid_promo_code" gets the promo-code
                    // dialog. Every other failure goes to the shared error handler.
                    if(state.failed.message == "invalid_promo_code"){
                        PromoCodeInvalidOrExpiredDialog(this)
                    }else{
                        handleError(state.failed)
                    }
                }
            }
        })

        // The showPopUp flag separates the checkout-time request, which shows a spinner and then
        // the confirmation, from the silent refreshes that only update the stored fee.
        cartViewModel.deliveryFeeStateLiveData.observe(this, EventObserver { event ->
            when (val state = event.state) {
                AsyncState.Init -> {
                    if (event.showPopUp) showLoading(false)
                }
                AsyncState.Loading -> {
                    if (event.showPopUp) showLoading(true)
                }
                is AsyncState.Loaded<GetDeliveryFee> -> {
                    if (event.showPopUp) {
                        showLoading(false)
                        // A null fee is passed as 0.0. showConfirmDialog adds the fee lines only
                        // when this value is higher than the charge already shown.
                        showConfirmDialog(
                            state.result.isHandledByFoodak,
                            state.result.deliveryFee ?: 0.0
                        )
                    }
                    // Every loaded fee, silent or not, is stored and put into a RESULT_CANCELED
                    // result, so the caller receives it even if the user backs out. A later
                    // successful order replaces this with RESULT_OK.
                    state.result.deliveryFee?.let {
                        newDeliveryFees = it.toDouble()

                        val intent = Intent()
                        intent.putExtra(NEW_DELIVERY_FEES, newDeliveryFees!!)
                        setResult(Activity.RESULT_CANCELED, intent)
                    }
                }
                is AsyncState.Failed -> {
                    if (event.showPopUp) showLoading(false)
                    handleError(state.failed)
                }
            }
        })

        // Any driver radio change saves all three instruction strings to the view model, rebuilt
        // from the current views.
        findViewById<RadioGroup>(R.id.radioGroupInstructions).setOnCheckedChangeListener { _, _ ->
            cartViewModel.setInstructions(
                specialInstructions,
                driverInstructions,
                restaurantInstructions
            )
        }

        // The chosen code comes back through onActivityResult under PROMO_CODE_REQUEST_CODE.
        findViewById<TextView>(R.id.buttonPromoCodeChange).setOnClickListener {
            val intent = Intent(this, PromoCodeActivity::class.java)
            startActivityForResult(intent, PromoCodeActivity.PROMO_CODE_REQUEST_CODE, null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Acts as a toggle. With a voucher applied it removes it; otherwise it opens
        // VoucherActivity without waiting for a result, and a chosen voucher arrives later through
        // the cart emission.
        findViewById<TextView>(R.id.buttonVoucherChange).setOnClickListener {
            if (currentVoucher != null) {
                removeVoucher()
            } else {
                val intent = Intent(this, VoucherActivity::class.java)
                intent.putExtra(VoucherActivity.BRAND_ID, currentBrandId)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        findViewById<ImageView>(R.id.imageViewRemovePromoCode).setOnClickListener {
            removePromoCode()
        }

        // The observer is registered before the request, so the first state is not missed.
        walletViewModel.walletDetailsStateLiveData.observe(this) {
            handleWalletDetailsState(it)
        }
        walletViewModel.getWalletDetails()

        // The rows are shown or hidden here, but updateTotalAmount sets the same visibility again
        // from deductFromWallet.
        findViewById<CheckBox>(R.id.checkBoxWallet).setOnCheckedChangeListener { _, isChecked ->
            deductFromWallet = isChecked
            if (isChecked) {
                findViewById<AppCompatTextView>(R.id.textViewWalletLabel).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.textViewWalletPrice).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.textViewWalletLabel).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.textViewWalletPrice).visibility = View.GONE
            }
            updateTotalAmount()
        }
    }

    /**
     * On Loaded it stores the balance and shows its text. A positive balance shows the checkbox. A
     * null or zero balance hides the checkbox and unchecks it, which through the checkbox listener
     * clears deductFromWallet if it was on. Failures go to handleError with the state's retry
     * action.
     */
    private fun handleWalletDetailsState(walletDetailsState: WalletViewModel.WalletDetailsState) {
        when (val state = walletDetailsState.state) {
            is AsyncState.Loaded -> {
                walletAmount = state.result.walletAmount
                findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text =
                    walletAmount?.let { it.toCurrency(getString(R.string.common_text_currency)) }

                if (walletAmount != null && walletAmount!! > 0.0) {
                    findViewById<CheckBox>(R.id.checkBoxWallet).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                        View.VISIBLE
                    // Recomputes only when a deduction is already active, because the deducted
                    // share depends on the new balance.
                    if (deductFromWallet) updateTotalAmount()
                } else {
                    findViewById<CheckBox>(R.id.checkBoxWallet).visibility = View.GONE
                    findViewById<CheckBox>(R.id.checkBoxWallet).isChecked = false
                    findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                }
            }
            is AsyncState.Failed -> {
                handleError(state.failed, state.action)
            }
            else -> {}
        }
    }

    /**
     * The current items total goes with the branch. showPopUp decides whether the answer leads to
     * the confirmation dialog or only updates the stored fee.
     */
    private fun getDeliveryFees(showPopUp: Boolean) {
        cartViewModel.getDeliveryFees(currentBranchId!!, currentCartItemsTotal, showPopUp)
    }

    /**
     * Builds the confirmation text, with bold spans located by the first indexOf match of each
     * inserted value. The fee sent with the order is newDeliveryFees when given, or else the
     * charge parsed from the screen. Confirming passes every collected choice to addNewOrder.
     */
    private fun showConfirmDialog(
        showFoodakDelivery: Boolean = false,
        newDeliveryFees: Double? = null,
        takeaway: Boolean = false
    ) {
        // Takeaway names the chosen branch; delivery names the address nickname.
        val locationName =
            findViewById<TextView>(if (takeaway) R.id.textViewBranchName else R.id.textViewLocation)
                .text.toString()
        // A var, because it is replaced by the server fee before the order is sent.
        var deliveryFee = findViewById<AppCompatTextView>(R.id.textViewDeliveryCharge)
            .text.toString()
            .fromCurrencyToDouble(getString(R.string.common_text_currency))
        val messageLocation = if (takeaway)
            getString(
                R.string.cart_dialog_confirm_message_location_takeaway,
                locationName,
                selectedDateTime?.formatted("dd MMM yyyy - hh:mm aa")
            )
        else
            getString(R.string.cart_dialog_confirm_message_location, locationName)
        val message = SpannableStringBuilder("$messageLocation\n\n")
        message.setSpan(
            StyleSpan(Typeface.BOLD), message.indexOf(
                locationName
            ), message.indexOf(locationName) + locationName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Extra lines appear only when the server fee is higher than the one shown. For example,
        // with 10.00 shown and 15 returned, the new fee and items price lines are added. With 8
        // returned, no lines are added, but 8 is still the fee sent.
        if (newDeliveryFees != null && newDeliveryFees > deliveryFee) {
            // When the fee response's handling flag is set, a line containing the app name
            // (R.string.in_app_name) is appended and that name is made bold.
            if (showFoodakDelivery) {
                val name = getString(R.string.in_app_name)
                message.append(getString(R.string.cart_dialog_confirm_message_delivery_foodak) + "\n")
                message.setSpan(
                    StyleSpan(Typeface.BOLD), message.indexOf(
                        name
                    ), message.indexOf(name) + name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            val deliveryFeeNew = newDeliveryFees.toCurrency(getString(R.string.common_text_currency))
            message.append(
                getString(
                    R.string.cart_dialog_confirm_message_delivery_charge,
                    deliveryFeeNew
                ) + "\n"
            )
            message.setSpan(
                StyleSpan(Typeface.BOLD), message.indexOf(
                    deliveryFeeNew
                ), message.indexOf(deliveryFeeNew) + deliveryFeeNew.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // This is the items subtotal text, not the discounted total.
            val priceNew =
                findViewById<AppCompatTextView>(R.id.textViewItemsPrice).text.toString()
            message.append(
                getString(
                    R.string.cart_dialog_confirm_message_price,
                    priceNew
                ) + "\n"
            )
            message.setSpan(
                StyleSpan(Typeface.BOLD), message.indexOf(
                    priceNew
                ), message.indexOf(priceNew) + priceNew.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            message.append("\n")
        }

        // The order carries the server fee whenever one is passed, even if it is lower than the
        // fee shown.
        deliveryFee = newDeliveryFees ?: deliveryFee
        message.append(getString(R.string.cart_dialog_confirm_message))

        // scheduledTime is evaluated when the user confirms. A missing payment method is sent as
        // CASH. Order type and branch are asserted non-null.
        MessageDialog(
            context = this,
            message = message,
            confirmButtonText = getString(R.string.change_address_button_continue),
            enableCancel = true,
            action = {
                cartViewModel.addNewOrder(
                    currentOrderType!!,
                    currentBranchId!!,
                    specialInstructions,
                    driverInstructions,
                    restaurantInstructions,
                    scheduledTime,
                    paymentMethod ?: PaymentMethod.CASH,
                    deliveryFee,
                    selectedPaymentCardId,
                    promoCodeId,
                    discountValue,
                    storyId,
                    deductFromWallet,
                    remainingVoucherAmount,
                    totalToPay
                )
            }
        )
    }

    /**
     * The first show request only creates the dialog and returns. Later calls show or dismiss that
     * same instance.
     */
    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
            return
        }

        if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Returns the explicit selection when there is one. Otherwise it returns the earliest allowed
     * time from the opening hours, given the nearest branch's deliveryTime, or 0 when that is
     * unknown. It creates the manager if none exists yet.
     */
    private val scheduledTime: DateTime
        get() {
            if (openingHoursManager == null) {
                openingHoursManager =
                    OpeningHoursManager(cartViewModel.currentBrand?.nearestBranch?.openingHours)
            }

            return selectedDateTime
                ?: openingHoursManager!!.getMinimumDateTime(cartViewModel.currentBrand?.nearestBranch?.deliveryTime
                    ?: 0L)
        }

    /**
     * The note is trimmed, so surrounding whitespace never reaches the order or the view model.
     */
    private val specialInstructions: String
        get() = findViewById<TextInputEditText>(R.id.editTextSpecialInstruction).text.toString().trim()

    /**
     * Returns "-" followed by the checked radio's text, or an empty string when nothing is checked
     * (id -1). setUpBrandViews later matches saved text against these labels with contains.
     */
    private val driverInstructions: String
        get() {
            val radioGroup = findViewById<RadioGroup>(R.id.radioGroupInstructions)
            return if (radioGroup.checkedRadioButtonId != -1)
                "-" + findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text
            else ""
        }

    /**
     * Re-checks guest status each time the screen returns to the foreground, for example after the
     * address or promo screens.
     */
    override fun onResume() {
        super.onResume()
        userViewModel.checkUserGuestStatus()
    }

    /**
     * Concatenates "-" plus each checked box's text, cutlery first. With both checked, the result
     * is "-A-B", where A is the cutlery label and B the contactless label. showCartViews restores
     * the boxes with contains checks on this format.
     */
    private val restaurantInstructions: String
        get() {
            var instructions = ""
            if (findViewById<CheckBox>(R.id.checkBoxCutlery).isChecked) {
                instructions = "-" + findViewById<CheckBox>(R.id.checkBoxCutlery).text
            }
            return if (findViewById<CheckBox>(R.id.checkBoxContactless).isChecked)
                instructions + "-" + findViewById<CheckBox>(R.id.checkBoxContactless).text
            else instructions
        }

    /**
     * The layout manager is cast to LinearLayoutManager to get the divider orientation, so the
     * list must use that manager. Nested scrolling is off because the list sits inside the
     * scrolling page.
     */
    private fun setUpSuggestedItemsViews() {
        findViewById<RecyclerView>(R.id.recyclerViewSuggested).apply {
            adapter = suggestedItemsListAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
            isNestedScrollingEnabled = false
        }

        cartViewModel.suggestedItemsStateLiveData.observe(this, EventObserver {
            handleSuggestedState(it)
        })
    }

    /**
     * On Loaded it keeps the full list as the adapter's initial list, shows only items not already
     * in the cart, then sets up the brand views and starts a silent fee refresh. Each load of
     * suggestions repeats that brand setup.
     */
    private fun handleSuggestedState(suggestedItemsState: SuggestedItemsState) {
        when (val state = suggestedItemsState.state) {
            AsyncState.Init -> {
                showLoadingSuggestedList(false)
                showEmptySuggestedList(false)
            }
            AsyncState.Loading -> {
                showLoadingSuggestedList(true)
                showEmptySuggestedList(false)
            }
            is AsyncState.Loaded<List<MenuItem>> -> {
                showLoadingSuggestedList(false)
                // Kept so later cart emissions can re-filter the same source list.
                suggestedItemsListAdapter.setInitialList(state.result)
                filterSuggestedItems(state.result)
                setUpBrandViews()
                getDeliveryFees(false)
            }
            is AsyncState.Failed -> {
                showLoadingSuggestedList(false)
                showEmptySuggestedList(false)
                handleError(state.failed)
            }
        }
    }

    /**
     * Does nothing until the view model knows the brand. It sets up scheduling and order type from
     * the nearest branch, then restores the saved choices if the cart belongs to that branch.
     */
    private fun setUpBrandViews() {
        val brand = cartViewModel.currentBrand ?: return
        currentBrandSelected = brand
        findViewById<MaterialButton>(R.id.buttonAddMoreItems).setOnClickListener {
            // The cart action and restaurant source values are passed by index into the logger's
            // value arrays.
            eventLogger.logCartActions(EventLogger.EVENT_CART_ACTIONS_VALUES[3])
            eventLogger.logRestaurantViewed(
                brand.name.orEmpty(),
                brand.cuisineName.orEmpty(),
                EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[0]
            )
            launchBrandDetailsActivity(brand)
        }
        setUpScheduleView(
            brand.nearestBranch?.preparationTime,
            brand.nearestBranch?.openingHours
        )
        setUpOrderType(brand)

        // restore the saved cart selections when the cart belongs to the current branch
        if(currentCart?.cartOrder?.branch == brand.nearestBranch?.id) {


            // This local shadows the driverInstructions property, so the checks below use the text
            // saved in the cart rather than the current radio.
            val driverInstructions: String? = currentCart?.cartOrder?.driverInstructions
            if(currentCart?.cartOrder?.type != null) {
                val isDelivery = currentCart?.cartOrder?.type == CartOrderType.DELIVERY
                setUpScheduleView(
                    brand.nearestBranch?.preparationTime,
                    brand.nearestBranch?.openingHours
                        ?: brand.nearestBranch?.openingHours
                )
                // A restored delivery uses the branch's delivery fee, or 0.0 when it is missing. A
                // restored takeaway passes 0.0, which the covered fee row shows anyway.
                selectDelivery(
                    isDelivery,
                    if (isDelivery) brand.nearestBranch?.deliveryFees ?: 0.0 else 0.0
                )

                // Each driver radio is checked when the saved text contains its label, matching
                // the "-label" format built by the driverInstructions property.
                findViewById<RadioButton>(R.id.radioButtonRingBell).isChecked =
                    driverInstructions?.contains(getString(R.string.cart_label_instructions_driver_bell)) == true
                findViewById<RadioButton>(R.id.radioButtonKnockDoor).isChecked =
                    driverInstructions?.contains(getString(R.string.cart_label_instructions_driver_door)) == true
                findViewById<RadioButton>(R.id.radioButtonCallME).isChecked =
                    driverInstructions?.contains(getString(R.string.cart_label_instructions_driver_call)) == true

            }

            // Only cash and skip cash are restored; a card method must be chosen again. This runs
            // after selectDelivery, because selectDelivery rebuilds the payment options and clears
            // any payment.
            if(currentCart?.cartOrder?.paymentMethodType != null){
                if(currentCart?.cartOrder?.paymentMethodType == PaymentMethod.CASH){
                        selectPaymentMethod(currentCart?.cartOrder?.paymentMethodType == PaymentMethod.CASH, null, false, false)
                }else if(currentCart?.cartOrder?.paymentMethodType == PaymentMethod.SKIP_CASH){
                    selectPaymentMethod(false,null,currentCart?.cartOrder?.paymentMethodType == PaymentMethod.SKIP_CASH, false)

                }
            }
        }
    }

    /**
     * Drops suggestions whose id matches an item already in the cart. Section visibility follows
     * the result, so an empty remainder hides the title and list.
     */
    private fun filterSuggestedItems(result: List<MenuItem>) {
        val list = result.filter { menuItem ->
            cartItemsListAdapter.items.none { it.id == menuItem.id }
        }
        showEmptySuggestedList(list.isNotEmpty())
        suggestedItemsListAdapter.setList(list)
    }

    /**
     * Despite its name, passing true shows the suggested title and list.
     */
    private fun showEmptySuggestedList(shouldShow: Boolean) {
        findViewById<AppCompatTextView>(R.id.textViewSuggestedTitle).isVisible = shouldShow
        findViewById<RecyclerView>(R.id.recyclerViewSuggested).isVisible = shouldShow
    }

    /**
     * Checkout stays disabled while suggestions load, because the brand views and fee refresh only
     * run once they arrive.
     */
    private fun showLoadingSuggestedList(shouldShow: Boolean) {
        findViewById<LottieAnimationView>(R.id.progressBarSuggested).isVisible = shouldShow
        findViewById<MaterialButton>(R.id.buttonCheckout).isEnabled = !shouldShow
    }

    private fun setUpCartViews() {
        findViewById<RecyclerView>(R.id.recyclerViewCart).apply {
            adapter = cartItemsListAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
            isNestedScrollingEnabled = false
        }

        cartViewModel.cartLiveData.observe(this) {
            // A null cart, a missing order or an empty item list closes the screen.
            if (it?.cartOrder == null || it.cartOrder!!.items.isEmpty()) return@observe finish()

            currentVoucher = it.voucher
            currentBrandId = it.cartOrder!!.brand
            currentCashback = it.cashback
            // Runs while no branch id is known, which for a cart with a branch means only on the
            // first emission.
            if (currentBranchId == null) {
                setUpAddressesViews(it.cartOrder!!.brand)
            }

            // The cart's branch is adopted unless takeaway is selected. In that case the branch
            // picked in the takeaway dialog is kept.
            if (currentBranchId == null || currentBranchId != it.cartOrder?.branch) {
                if (currentOrderType != CartOrderType.TAKEAWAY) it.cartOrder?.branch?.let { branchId ->
                    currentBranchId =
                        branchId
                }
            }
            currentCart = it
            setUpCartList(it.cartOrder!!.items)
            // Re-filters the stored suggestions because the cart contents may have changed.
            filterSuggestedItems(suggestedItemsListAdapter.initialList)
            showCartViews(it.cartOrder!!)

            // A new cart price stores the price, takes the cart's fee as newDeliveryFees, and asks
            // silently for a fee that matches the new total.
            if (it.cartOrder!!.price != currentCartItemsTotal) {
                currentCartItemsTotal = it.cartOrder!!.price
                newDeliveryFees = it.cartOrder!!.deliveryFees
                getDeliveryFees(false)
            }
        }

        // Clearing goes through a confirmation dialog, then the view model. An emptied cart makes
        // the cart observer finish the screen.
        findViewById<MaterialButton>(R.id.buttonClearItems).setOnClickListener {
            eventLogger.logCartActions(EventLogger.EVENT_CART_ACTIONS_VALUES[0])
            MessageDialog(
                context = this,
                message = getString(R.string.cart_text_clear_message),
                confirmButtonText = getString(R.string.cart_button_clear_items),
                enableCancel = true,
                action = { cartViewModel.clearCart() }
            )
        }
    }

    /**
     * Copies the brand's payment flags, builds the takeaway branch dialog, subscribes to the
     * branch list and requests it, and then wires the order type, branch and driver instruction
     * views.
     */
    private fun setUpOrderType(brand: Brand) {
        brandAcceptsCard = brand.card
        brandAcceptsCash = brand.cash
        brandAcceptsSkipCash = brand.skipCash
        brandAcceptsDebitCard = brand.debitCard
        // Picking a branch makes it the order's branch and resets the schedule to its hours,
        // falling back to the brand's. It then switches to takeaway and fills the branch card with
        // the logo, name, location and distance.
        selectBranchDialog = SelectTakeawayBranchDialog(this, layoutInflater) { branch ->
            currentBranchId = branch.id
            // Validation reads statusOnApp from the nearest branch, so copying it here makes the
            // closed check apply to the picked branch.
            brand.nearestBranch?.statusOnApp = branch.statusOnApp
            setUpScheduleView(
                branch.preparationTime,
                branch.openingHours ?: brand.nearestBranch?.openingHours
            )
            selectDelivery(false)
            selectBranchDialog.dismiss()
            findViewById<ImageView>(R.id.imageViewBranch).load(
                true,
                branch.brandLogo.orEmpty(),
                20,
                onFailed = {
                    findViewById<ImageView>(R.id.imageViewBranch).setImageResource(R.drawable.ic_placeholder_brand)
                },
                placeholder = R.drawable.ic_placeholder_brand
            )
            findViewById<ImageView>(R.id.imageViewBranch).setOnClickListener {
                findViewById<ImageView>(R.id.imageViewBranch).setFullscreenExpand(
                    arrayListOf(
                        branch.brandLogo.orEmpty()
                    )
                )
            }
            findViewById<TextView>(R.id.textViewBranchName).text = branch.brandName
            findViewById<TextView>(R.id.textViewBranchDetails).text = branch.location
            // A missing distance is shown as 0.0.
            findViewById<TextView>(R.id.textViewBranchDistance).text = getString(
                R.string.cart_label_type_delivery_location_away,
                (branch.distance ?: 0.0).formatDecimal()
            )
        }

        cartViewModel.branchesStateLiveData.observe(this, EventObserver { eventState ->
            when (val state = eventState.state) {
                AsyncState.Init -> selectBranchDialog.showLoadingList(false)
                AsyncState.Loading -> selectBranchDialog.showLoadingList(true)
                is AsyncState.Loaded<List<NearestBranch>> -> {
                    selectBranchDialog.showLoadingList(false)
                    selectBranchDialog.setBranches(state.result)
                }
                is AsyncState.Failed -> {
                    selectBranchDialog.showLoadingList(false)
                    handleError(state.failed)
                }
            }
        })
        // Branches are fetched up front, so the dialog usually has its list when first opened.
        cartViewModel.getBranchesById(brand.id)

        // The nearest branch's type and the brand's delivery-zone flag decide which order type
        // buttons stay covered.
        setDeliveryOrderTypeOptions(
            brand.nearestBranch?.type, brand.nearestBranch?.deliveryFees,
            brand.isDeliveryZone
        )

        findViewById<TextView>(R.id.textViewTakeawayOrderType).setOnClickListener {
            openBranchSelection(brand)
        }

        findViewById<ConstraintLayout>(R.id.constraintLayoutOrderTypeBranch).setOnClickListener {
            openBranchSelection(brand)
        }

        // The delay matters because the check change fires before the click listener. For 50 ms
        // the click listener still sees the previously selected button, so tapping an already
        // checked radio clears it, while a first tap only checks it.
        findViewById<RadioButton>(R.id.radioButtonKnockDoor).setOnCheckedChangeListener { button, b ->
            if (b) Handler().postDelayed({
                selectedRadioDriverView = button
            }, 50)
        }
        findViewById<RadioButton>(R.id.radioButtonCallME).setOnCheckedChangeListener { button, b ->
            if (b) Handler().postDelayed({
                selectedRadioDriverView = button
            }, 50)
        }
        findViewById<RadioButton>(R.id.radioButtonRingBell).setOnCheckedChangeListener { button, b ->
            if (b) Handler().postDelayed({
                selectedRadioDriverView = button
            }, 50)
        }

        findViewById<RadioButton>(R.id.radioButtonRingBell).setOnClickListener {
            clearDriverSelectionIfSame(it)
        }
        findViewById<RadioButton>(R.id.radioButtonKnockDoor).setOnClickListener {
            clearDriverSelectionIfSame(it)
        }
        findViewById<RadioButton>(R.id.radioButtonCallME).setOnClickListener {
            clearDriverSelectionIfSame(it)
        }
    }

    /**
     * Requests the branches again only when the dialog's list is still empty, for example after a
     * failed first load.
     */
    private fun openBranchSelection(brand: Brand) {
        if (selectBranchDialog.adapter.itemCount == 0) {
            cartViewModel.getBranchesById(brand.id)
        }
        selectBranchDialog.show()
    }

    // tapping the already selected driver instruction unselects it
    private fun clearDriverSelectionIfSame(view: View) {
        if (view == selectedRadioDriverView) {
            findViewById<RadioGroup>(R.id.radioGroupInstructions).clearCheck()
            selectedRadioDriverView = null
        }
    }

    /**
     * Clears any chosen payment and creates a new dialog, with cash allowed only when true is
     * passed, which selectDelivery does for delivery. A card picked in the dialog is recorded as
     * the CARD method with that card.
     */
    private fun setupPaymentMethodsOptions(enableCash: Boolean) {
        clearPayment()
        paymentMethodsDialog = PaymentMethodsDialog(
            this,
            enableCash,
            currentBrandSelected!!
        ) { selectPaymentMethod(false, it, false, false) }
    }

    /**
     * Resets both order type buttons to the unselected look, then covers either button with its
     * disable view according to the branch type and delivery zone.
     */
    private fun setDeliveryOrderTypeOptions(
        type: OrderType?,
        deliveryFees: Double?,
        isDeliveryZone: Boolean
    ) {


        findViewById<TextView>(R.id.textViewDeliveryOrderType).background = ContextCompat.getDrawable(this, R.drawable.background_rounded_grey)
        findViewById<TextView>(R.id.textViewDeliveryOrderType).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.textViewTakeawayOrderType).background = ContextCompat.getDrawable(this, R.drawable.background_rounded_grey)
        findViewById<TextView>(R.id.textViewTakeawayOrderType).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        // DELIVERY covers takeaway, and covers delivery when outside the zone. TAKEAWAY or both
        // types uncover takeaway, and uncover delivery only for both types inside the zone. For
        // example, TAKEAWAY inside the zone still covers delivery. A null or other type covers
        // both.
        when (type) {
            OrderType.DELIVERY -> {
                findViewById<View>(R.id.disableDeliveryView).isVisible = !isDeliveryZone
                findViewById<View>(R.id.disableTakeawayView).isVisible = true
            }
            OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> {
                findViewById<View>(R.id.disableDeliveryView).isGone =
                    type != OrderType.TAKEAWAY && isDeliveryZone
                findViewById<View>(R.id.disableTakeawayView).isGone = true
            }
            else -> {
                findViewById<View>(R.id.disableDeliveryView).isVisible = true
                findViewById<View>(R.id.disableTakeawayView).isVisible = true
            }
        }

        // The delivery fee captured here is the nearest branch's, or 0.0 when it is missing.
        findViewById<TextView>(R.id.textViewDeliveryOrderType).setOnClickListener {
            selectDelivery(true, deliveryFees ?: 0.0)
        }

        // The chooser opens only when the shown total is above zero. A fully covered order needs
        // no method, because validation then falls back to CASH.
        findViewById<TextView>(R.id.textViewSelectPaymentMethod).setOnClickListener {
            if (findViewById<AppCompatTextView>(R.id.textViewTotalPrice)
                    .text.toString()
                    .fromCurrencyToDouble(getString(R.string.common_text_currency)) > 0
            ) paymentMethodsDialog?.show(supportFragmentManager, "CardsDialog")
        }
    }

    /**
     * Replaces the opening hours manager for these hours. The schedule card, the schedule radio
     * and the message all open the time picker with the given preparation time.
     */
    private fun setUpScheduleView(preparationTime: PreparationTime?, openingHours: List<OpeningHours>?) {
        openingHoursManager = OpeningHoursManager(openingHours)
        findViewById<ConstraintLayout>(R.id.constraintLayoutSchedule).setOnClickListener {
            showTimePicker(preparationTime)
        }
        findViewById<RadioButton>(R.id.radioButtonSchedule).setOnClickListener {
            showTimePicker(preparationTime)
        }
        findViewById<TextView>(R.id.textViewScheduleMessage).setOnClickListener {
            showTimePicker(preparationTime)
        }

        // Any choice other than schedule clears the picked time and hides the schedule views.
        // "Order now" then sets selectedDateTime to the earliest time for the branch's
        // deliveryTime and shows its date. Clearing the group with clearCheck reports -1 and only
        // clears the time.
        findViewById<RadioGroup>(R.id.radioGroupSchedule).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radioButtonSchedule) {
                findViewById<TextView>(R.id.textViewScheduleMessage).isVisible = true
            } else {
                selectedDateTime = null
                findViewById<TextView>(R.id.textViewScheduleMessage).isVisible = false
                findViewById<ConstraintLayout>(R.id.constraintLayoutSchedule).isVisible = false
            }
            if (checkedId == R.id.radioButtonOrderNow) {
                selectedDateTime =
                    getOpeningHoursManager().getMinimumDateTime(cartViewModel.currentBrand?.nearestBranch?.deliveryTime
                        ?: 0L)
                findViewById<AppCompatTextView>(R.id.textViewDate).isVisible = true
                findViewById<AppCompatTextView>(R.id.textViewDate).text = getString(
                    R.string.cart_schedule_date_label,
                    selectedDateTime!!.formatted("EEE, dd/MM/yyyy")
                )
            }
        }
    }

    /**
     * Opens a picker seeded with the selected time, or with the earliest time given the
     * preparation exactTime (0 when absent). The chosen hour and minute are applied to that seed's
     * date.
     */
    private fun showTimePicker(preparationTime: PreparationTime?) {
        val minimumDateTime =
            getOpeningHoursManager().getMinimumDateTime(preparationTime?.exactTime ?: 0L)
        val time = selectedDateTime ?: minimumDateTime
        RangeTimePickerDialog.createDialog(
            this,
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                val timeSelected = time.toMutableDateTime()

                timeSelected.setMinuteOfHour(minute)
                timeSelected.setHourOfDay(hour)

                // True when the chosen time is at least 24 whole hours ahead, because standardDays
                // counts full days. It only adds the weekday to the first time shown in the
                // message.
                val isForTomorrow =
                    Duration(DateTime.now(), timeSelected).standardDays > 0

                // An out-of-range time is explained using that day's opening timestamps and is
                // never stored, because of the return below.
                if (!getOpeningHoursManager().checkIfTimeIsInRange(
                        timeSelected.toDateTime(),
                        minimumDateTime
                    )
                ) {

                    val timeStamps = getOpeningHoursManager().getOpeningHoursTimeStamps(
                        WeekDay.fromInt(timeSelected.dayOfWeek),
                        timeSelected.toDateTime()
                    )

                    // No timestamps, or a time after the last one, gives the "unable" message. Two
                    // timestamps are read as one opening span and four as two spans. Any other
                    // count shows no message.
                    if (timeStamps.isEmpty() || timeStamps.last().dateTime.isBefore(timeSelected)) {

                        val timeStampMessage =
                            getString(R.string.cart_schedule_err_message_unable)
                        showErrorMessages(timeStampMessage)
                    }

                    else if (timeStamps.size == 2) {
                        val timeStampMessage = getString(
                            R.string.cart_schedule_err_message,
                            timeStamps[0].dateTime.formatted(if (isForTomorrow) "EEE, h:mm aa" else "h:mm aa"),
                            timeStamps[1].dateTime.formatted("h:mm aa")
                        )
                        showErrorMessages(timeStampMessage)
                    } else if (timeStamps.size == 4) {
                        val timeStampMessage = getString(
                            R.string.cart_schedule_err_message_2_shifts,
                            timeStamps[0].dateTime.formatted(if (isForTomorrow) "EEE, h:mm aa" else "h:mm aa"),
                            timeStamps[1].dateTime.formatted("h:mm aa"),
                            timeStamps[2].dateTime.formatted("h:mm aa"),
                            timeStamps[3].dateTime.formatted("h:mm aa")
                        )
                        showErrorMessages(timeStampMessage)
                    }
                    return@OnTimeSetListener
                }

                // An accepted time is stored and shown as hour, minute, upper-cased AM/PM and
                // date.
                selectedDateTime = timeSelected.toDateTime()

                findViewById<ConstraintLayout>(R.id.constraintLayoutSchedule).isVisible = true
                findViewById<TextView>(R.id.textViewScheduleHour).text =
                    selectedDateTime!!.formattedWithTime("hh")

                findViewById<TextView>(R.id.textViewScheduleMinute).text =
                    selectedDateTime!!.formattedWithTime("mm")

                findViewById<TextView>(R.id.textViewSchedulePmAm).text =
                    selectedDateTime!!.formattedWithTime("aa").toUpperCase(Locale.getDefault())

                findViewById<AppCompatTextView>(R.id.textViewDate).isVisible = true
                findViewById<AppCompatTextView>(R.id.textViewDate).text = getString(
                    R.string.cart_schedule_date_label,
                    selectedDateTime!!.formatted("EEE, dd/MM/yyyy")
                )
            },
            time.hourOfDay,
            time.minuteOfHour,
            false
        ).show()
    }

    /**
     * Precedence is cash, then skip cash, then debit card, and otherwise CARD. For example,
     * (false, card, false, false) gives CARD with that card's id. The label and card kind flags
     * are not touched here; selectedPayment sets those.
     */
    private fun selectPaymentMethod(cash: Boolean, card: Card? = null, skipCash: Boolean?, debitCard: Boolean?) {
        paymentMethod =
            if (cash) PaymentMethod.CASH else if(skipCash == true) PaymentMethod.SKIP_CASH else if (debitCard == true) PaymentMethod.DEBIT_CARD else PaymentMethod.CARD
        selectedPaymentCardId = card?.id
        selectedCard = card
        paymentMethodsDialog?.setSelectedCardId(selectedPaymentCardId)
    }

    /**
     * Applies delivery (true) or takeaway (false) to the order type, buttons, instructions,
     * schedule, fee row and payment options, then recomputes the total with the given fee.
     */
    private fun selectDelivery(select: Boolean, deliveryFees: Double = 0.0) {
        currentOrderType = if (select) CartOrderType.DELIVERY else CartOrderType.TAKEAWAY

        findViewById<TextView>(R.id.textViewDeliveryOrderType).background =
            ContextCompat.getDrawable(this, if (select) R.drawable.background_rounded_blue else R.drawable.background_rounded_grey)
        findViewById<TextView>(R.id.textViewDeliveryOrderType)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (select) R.drawable.ic_check else 0,
                0
            )
        // In delivery mode the takeaway button remains tappable. In takeaway mode the branch card
        // replaces it.
        findViewById<TextView>(R.id.textViewTakeawayOrderType).isVisible = select
        findViewById<ConstraintLayout>(R.id.constraintLayoutOrderTypeBranch).isVisible = !select

        // Driver instructions are covered for takeaway, and any checked one is cleared.
        findViewById<View>(R.id.disableDriverInstructionsView).isGone = select
        if (!select) {
            findViewById<RadioGroup>(R.id.radioGroupInstructions).clearCheck()
        }
        // Delivery checks "order now" and disables schedule. Takeaway disables "order now" and
        // clears the group, so the user must pick a time before validation passes.
        findViewById<RadioButton>(R.id.radioButtonOrderNow).isEnabled = select
        findViewById<RadioButton>(R.id.radioButtonOrderNow).isChecked = select
        findViewById<RadioButton>(R.id.radioButtonSchedule).isEnabled = !select
        if (!select) {
            findViewById<RadioGroup>(R.id.radioGroupSchedule).clearCheck()
            findViewById<AppCompatTextView>(R.id.textViewDate).isVisible = false
        }
        // A visible fee cover makes updateTotalAmount charge no delivery fee.
        findViewById<View>(R.id.disableFees).isGone = select
        updateTotalAmount(deliveryFees)

        // The view model receives DELIVERY, or null for takeaway.
        cartViewModel.setOrderType(if (select) CartOrderType.DELIVERY else null)
        // Rebuilding the payment options also clears the chosen payment, so the method must be
        // picked again after the order type changes.
        setupPaymentMethodsOptions(select)
        selectPaymentMethodsOptions = select
    }

    /**
     * By default the fee is read back from the charge text. The items price always comes from its
     * text view, so showCartViews must have filled it first.
     */
    private fun updateTotalAmount(
        deliveryFees: Double = findViewById<AppCompatTextView>(R.id.textViewDeliveryCharge)
            .text.toString()
            .fromCurrencyToDouble(getString(R.string.common_text_currency))
    ) {
        var price = getPriceAmountFromTextView()
        // The fee is 0 when the fee row is covered, otherwise newDeliveryFees, otherwise the
        // argument. For example, with newDeliveryFees 12 and an argument of 10, 12 is charged.
        val realDeliveryFees = if (findViewById<View>(R.id.disableFees).isVisible) {
            0.0
        } else {
            if (newDeliveryFees != null) newDeliveryFees!! else deliveryFees
        }
        findViewById<AppCompatTextView>(R.id.textViewDeliveryCharge).text =
            realDeliveryFees.toCurrency(getString(R.string.common_text_currency))

        // Cleared first, so it stays null when no promo code applies or the code stops below.
        discountValue = null

        // A code with a non-zero minimum and a price below it shows the pending dialog with the
        // shortfall and returns, leaving the totals as they were. For example, a minimum of 50
        // with a price of 30 shows 20.
        if (currentPromoCode != null && currentPromoCode!!.promoCodeActiveMinRange != null && currentPromoCode!!.promoCodeActiveMinRange != 0.0 && price < currentPromoCode!!.promoCodeActiveMinRange!!) {
            PromoCodePendingAmountDialog(
                this,
                currentPromoCode!!.promoCodeActiveMinRange!! - price,
                ::removePromoCode
            )
            return
        } else if (currentPromoCode != null) {
            promoCodeId = currentPromoCode!!.promoCodeId
            findViewById<TextView>(R.id.textViewPromoCode).isInvisible = true
            findViewById<TextView>(R.id.textViewPromoCodeApplied).isVisible = true
            findViewById<TextView>(R.id.textViewPromoCodeApplied).text =
                getString(R.string.cart_promocode_applied, currentPromoCode!!.promoCodeId)

            findViewById<ConstraintLayout>(R.id.constraintLayoutPromoCodeDetails).isVisible = true
            findViewById<TextView>(R.id.buttonPromoCodeChange).text = getString(R.string.cart_button_change)
            findViewById<AppCompatTextView>(R.id.textViewPromoCodeLabel).isVisible = true
            findViewById<AppCompatTextView>(R.id.textViewPromoCodeLabel).text =
                getString(R.string.promo_code_text, currentPromoCode!!.promoCodeId)
            findViewById<AppCompatTextView>(R.id.textViewPromoCodePrice).isVisible = true

            val promoCodeValue = currentPromoCode!!.promoCodeValue
            // A flat discount is capped at the items price, and the banner appears only when the
            // code's value exceeds the price. For example, a code of 20 on a price of 15 gives a
            // discount of 15.
            if (currentPromoCode!!.promoCodeType == "flat") {

                discountValue = if(price < promoCodeValue) {
                    findViewById<AppCompatTextView>(R.id.textViewBenefitMoreBanner).isVisible =
                        true
                    price
                }else{
                    findViewById<AppCompatTextView>(R.id.textViewBenefitMoreBanner).isVisible =
                        false
                    promoCodeValue
                }

                findViewById<TextView>(R.id.textViewPromoCodeApplied).text =
                    getString(R.string.cart_promocode_applied, currentPromoCode!!.promoCodeId)

                // The details line shows the code's full value, even when the applied discount was
                // capped.
                findViewById<AppCompatTextView>(R.id.textViewPromoCodeDiscount).text =
                    getString(
                        R.string.promo_code_details_discount,
                        promoCodeValue.toCurrency(getString(R.string.common_text_currency)),
                        currentPromoCode!!.promoCodeId
                    )


            } else {
                findViewById<AppCompatTextView>(R.id.textViewPromoCodeDiscount).text =
                    getString(
                        R.string.promo_code_details_discount,
                        "$promoCodeValue%",
                        currentPromoCode!!.promoCodeId
                    )
                // A percentage applies to the price capped at a non-zero maximum range. For
                // example, 10% on 300 with a maximum of 200 gives 20.
                val maxRange = currentPromoCode!!.promoCodeActiveMaxRange

                val value =
                    if (maxRange == null || maxRange == 0.0) price else if (price > maxRange) currentPromoCode!!.promoCodeActiveMaxRange!! else price
                discountValue = (currentPromoCode!!.promoCodeValue / 100) * value
            }
            findViewById<AppCompatTextView>(R.id.textViewPromoCodePrice).text =
                getString(
                    R.string.promo_code_text_discount_amount,
                    discountValue!!.toCurrency(getString(R.string.common_text_currency))
                )

            findViewById<AppCompatTextView>(R.id.textViewTotalSavingValue).text =
                discountValue!!.toCurrency(getString(R.string.common_text_currency))

            findViewById<TextView>(R.id.textViewPromoCodeSavedAmount).text = getString(
                R.string.cart_promo_code_saved_amount,
                discountValue!!.toCurrency(getString(R.string.common_text_currency))
            )
            // The discount reduces only the items price.
            price -= discountValue!!
        } else {
            promoCodeId = null
            findViewById<TextView>(R.id.textViewPromoCode).isVisible = true
            findViewById<ConstraintLayout>(R.id.constraintLayoutPromoCodeDetails).isVisible = false

            findViewById<TextView>(R.id.textViewPromoCodeApplied).isVisible = false
            findViewById<TextView>(R.id.buttonPromoCodeChange).setText(R.string.cart_select_button)
            findViewById<AppCompatTextView>(R.id.textViewPromoCodeLabel).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewPromoCodePrice).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewBenefitMoreBanner).isVisible = false
        }

        // The delivery fee is added after the discount, so a promo code never reduces the fee.
        var priceWithServices = price + realDeliveryFees

        if (currentVoucher != null) {
            findViewById<TextView>(R.id.textViewVoucher).isInvisible = true
            findViewById<TextView>(R.id.textViewVoucherApplied).isVisible = true
            findViewById<TextView>(R.id.buttonVoucherChange).setText(R.string.customization_label_remove)
            findViewById<AppCompatTextView>(R.id.textViewVoucherLabel).isVisible = true
            findViewById<AppCompatTextView>(R.id.textViewVoucherLabel).text =
                getString(R.string.cart_voucher_label, currentVoucher!!.name)

            findViewById<AppCompatTextView>(R.id.textViewVoucherPrice).isVisible = true
            // The voucher covers at most the current total, and the rest is kept as
            // remainingVoucherAmount. For example, a voucher of 50 against a total of 30 applies
            // 30 and leaves 20.
            val valueToApply =
                if (priceWithServices < currentVoucher!!.amount) priceWithServices else currentVoucher!!.amount
            remainingVoucherAmount = currentVoucher!!.amount - valueToApply

            findViewById<TextView>(R.id.textViewVoucherApplied).text =
                getString(R.string.cart_voucher_applied, currentVoucher!!.name)
            findViewById<AppCompatTextView>(R.id.textViewVoucherPrice).text = getString(
                R.string.promo_code_text_discount_amount,
                valueToApply.toCurrency(getString(R.string.common_text_currency))
            )
            findViewById<TextView>(R.id.textViewVoucherSavedAmount).text =
                getString(
                    R.string.cart_promo_code_saved_amount,
                    valueToApply.toCurrency(getString(R.string.common_text_currency))
                )

            priceWithServices -= valueToApply
        } else {
            currentVoucher = null
            remainingVoucherAmount = null
            findViewById<TextView>(R.id.textViewVoucher).isVisible = true
            findViewById<TextView>(R.id.textViewVoucherApplied).isVisible = false
            findViewById<TextView>(R.id.buttonVoucherChange).setText(R.string.cart_select_button)
            findViewById<AppCompatTextView>(R.id.textViewVoucherLabel).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewVoucherPrice).isVisible = false
        }

        if(deductFromWallet) {
            findViewById<AppCompatTextView>(R.id.textViewWalletLabel).isVisible = true
            findViewById<AppCompatTextView>(R.id.textViewWalletPrice).isVisible = true
            findViewById<AppCompatTextView>(R.id.textViewRemainingWalletBalanceLabel).isVisible = true
            findViewById<AppCompatTextView>(R.id.textViewRemainingWalletBalance).isVisible = true
            // A balance that is not yet loaded counts as 0.0. The share deducted is the smaller of
            // the balance and the remaining total.
            val wAmount = walletAmount ?: 0.0
            val remainingWalletAmount = if (priceWithServices < wAmount) priceWithServices else wAmount
            findViewById<AppCompatTextView>(R.id.textViewWalletPrice).text = getString(
                R.string.promo_code_text_discount_amount,
                remainingWalletAmount.toCurrency(getString(R.string.common_text_currency))
            )

            // The balance left after this order is shown in its own row.
            val remainingWalletBalance = wAmount - remainingWalletAmount
            findViewById<AppCompatTextView>(R.id.textViewRemainingWalletBalance).text = remainingWalletBalance.toCurrency(getString(R.string.common_text_currency))

            priceWithServices -= remainingWalletAmount
            totalToPay = remainingWalletAmount
        }else{
            findViewById<AppCompatTextView>(R.id.textViewWalletLabel).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewWalletPrice).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewRemainingWalletBalanceLabel).isVisible = false
            findViewById<AppCompatTextView>(R.id.textViewRemainingWalletBalance).isVisible = false
            totalToPay = priceWithServices
        }
        // When nothing is left to pay, the chosen payment is cleared, because validation accepts a
        // missing method at a zero total.
        if(priceWithServices <= 0.0){
            clearPayment()
        }

        // The total shown here is what checkout validation and the payment chooser read back.
        findViewById<AppCompatTextView>(R.id.textViewTotalPrice).text =
            priceWithServices.toCurrency(getString(R.string.common_text_currency))
    }

    /**
     * Parses the items price back from its text with the currency suffix, so it reflects the last
     * showCartViews call.
     */
    private fun getPriceAmountFromTextView() =
        findViewById<AppCompatTextView>(R.id.textViewItemsPrice).text.toString()
            .fromCurrencyToDouble(getString(R.string.common_text_currency))

    /**
     * Recomputes at once, which hides the promo rows and clears promoCodeId.
     */
    private fun removePromoCode() {
        currentPromoCode = null

        updateTotalAmount()
    }

    /**
     * Only asks the view model to unassign the voucher. The screen updates when the changed cart
     * is emitted.
     */
    private fun removeVoucher() {
        cartViewModel.assignVoucherToCart(null) { }
    }

    /**
     * Shows the items price and recomputes the total with the cart's fee, which newDeliveryFees
     * overrides when set. On the first call only, it restores the instruction views and then
     * attaches their listeners.
     */
    private fun showCartViews(cartOrder: CartOrder) {
        findViewById<AppCompatTextView>(R.id.textViewItemsPrice).text =
            cartOrder.price.toCurrency(getString(R.string.common_text_currency))

        updateTotalAmount(cartOrder.deliveryFees)
        // The listeners are attached after the views are restored, so restoring does not write the
        // same values back to the view model.
        if (!textChangeListenerAdded) {
            findViewById<CheckBox>(R.id.checkBoxCutlery).isChecked =
                cartOrder.restaurantInstructions?.contains(
                    getString(R.string.cart_label_instructions_restaurant_cutlery)
                ) == true
            findViewById<CheckBox>(R.id.checkBoxContactless).isChecked =
                cartOrder.restaurantInstructions?.contains(
                    getString(R.string.cart_label_instructions_contactless_delivery)
                ) == true

            // The saved note is written back only when it differs from the field's text.
            if (cartOrder.specialInstructions !=
                findViewById<TextInputEditText>(R.id.editTextSpecialInstruction).text.toString()
            ) {
                findViewById<TextInputEditText>(R.id.editTextSpecialInstruction).setText(
                    cartOrder.specialInstructions
                )
            }

            findViewById<TextInputEditText>(R.id.editTextSpecialInstruction).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        cartViewModel.setInstructions(
                            specialInstructions,
                            driverInstructions,
                            restaurantInstructions
                        )
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
            findViewById<CheckBox>(R.id.checkBoxCutlery).setOnCheckedChangeListener { _, _ ->
                cartViewModel.setInstructions(
                    specialInstructions,
                    driverInstructions,
                    restaurantInstructions
                )
            }
            findViewById<CheckBox>(R.id.checkBoxContactless).setOnCheckedChangeListener { _, _ ->
                cartViewModel.setInstructions(
                    specialInstructions,
                    driverInstructions,
                    restaurantInstructions
                )
            }
            textChangeListenerAdded = true
        }
    }

    /**
     * Observes the current location to show either the address card or the no-address card. It
     * also forwards the address id to the view model and wires the change and complete buttons.
     */
    private fun setUpAddressesViews(brandId: Long) {
        userViewModel.currentLocationLiveData.observe(this) {
            findViewById<ConstraintLayout>(R.id.constraintLayoutNoAddress).isVisible =
                it?.address == null
            findViewById<ConstraintLayout>(R.id.constraintLayoutAddress).isVisible =
                it?.address != null


            findViewById<TextView>(R.id.textViewLocation).text = it?.address?.nickname

            currentLat = it?.latitude ?: 0.0
            currentLng = it?.longitude ?: 0.0
            currentName = it?.name ?: ""

            // Passed on every emission, as null when no address is set.
            cartViewModel.setAddress(it?.address?.id)

            // Suggested items are requested while addressId is null or when the address changes,
            // which starts the chain that sets up the brand views.
            if (addressId == null || addressId != it?.address?.id) {
                addressId = it?.address?.id
                cartViewModel.getSuggestedItemsById(brandId)
            }
        }

        findViewById<MaterialButton>(R.id.buttonChangeAddress).setOnClickListener {
            eventLogger.logLocationCart(EventLogger.EVENT_LOCATION_CART_VALUES[1])
            val intent = Intent(this, AddressesActivity::class.java)
            startActivityForResult(intent, AddressesActivity.ADDRESSES_CODE, null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Requires a profile update first, then opens the address list for a result.
        findViewById<MaterialButton>(R.id.buttonComplete).setOnClickListener {
            eventLogger.logLocationCart(EventLogger.EVENT_LOCATION_CART_VALUES[0])
            requireProfileUpdate(
                EventLogger.EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES[0]
            ) {
                startActivityForResult(Intent(this, AddressesActivity::class.java), AddressesActivity.ADDRESSES_CODE, null)
            }
        }
    }

    /**
     * When updateCart is set, the list is also redrawn in full once, and the flag is cleared.
     */
    private fun setUpCartList(items: ArrayList<OrderItem>) {
        cartItemsListAdapter.setList(items)
        if (updateCart) {
            updateCart = false
            cartItemsListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Logs the action and asks the view model to add or remove one unit. The holder is wrapped in
     * the callback object passed along.
     */
    override fun onChangeAmountClick(
        item: OrderItem,
        holder: CartItemsListAdapter.ViewHolder,
        removeItem: Boolean
    ) {
        eventLogger.logCartActions(EventLogger.EVENT_CART_ACTIONS_VALUES[2])
        // The view model's callback shows the line's new amount.
        cartViewModel.addOrRemoveCustomizedItem(
            item,
            removeItem,
            currentCashback,
            CartActivityOnChangeAmountClick1(holder)
        )
    }

    /**
     * Opens the customize dialog for a new item, with no existing order item. The branch id is
     * asserted non-null.
     */
    fun onSuggestedAddItemClicked(item: MenuItem) {
        ItemDetailsAndCustomizeDialog.newInstance(
            currentBrandId,
            currentBranchId!!,
            item,
            currentCashback,
            null,
            cartViewModel.currentBrand?.isPremium == true
        ).show(
            supportFragmentManager,
            "ItemDetailsAndCustomizeDialog"
        )
    }

    /**
     * Passes the existing order item so the dialog edits it. updateCart is set so the returning
     * cart list is redrawn in full.
     */
    override fun onEditClicked(item: OrderItem) {
        eventLogger.logCartActions(EventLogger.EVENT_CART_ACTIONS_VALUES[1])
        ItemDetailsAndCustomizeDialog.newInstance(
            currentBrandId,
            currentBranchId!!,
            item.menuItem!!,
            currentCashback,
            item,
            cartViewModel.currentBrand?.isPremium == true
        ).show(supportFragmentManager, "ItemDetailsAndCustomizeDialog")
        updateCart = true
    }

    /**
     * Throws when called before setUpScheduleView or scheduledTime has created the manager.
     */
    private fun getOpeningHoursManager() = openingHoursManager!!

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. The
     * order is: address, order type, payment, schedule, branch open state, then the contactless
     * and amount rules.
     */
    private fun validateFieldsForCheckout(): Boolean {
        if (findViewById<ConstraintLayout>(R.id.constraintLayoutNoAddress).isVisible) {
            highlightNoAddressView()
            return false
        }
        if (currentOrderType == null) {
            showErrorMessages(
                getString(R.string.cart_order_type_select_message)
            )
            return false
        }
        // A missing method is allowed only when the shown total is exactly 0.0, and it is then set
        // to CASH.
        if (paymentMethod == null) {
            if (findViewById<AppCompatTextView>(R.id.textViewTotalPrice).text.toString()
                    .fromCurrencyToDouble(getString(R.string.common_text_currency)) != 0.0
            ) {
                showErrorMessages(
                    getString(R.string.cart_payment_select_message)
                )
                return false
            }

            paymentMethod = PaymentMethod.CASH
        }
        // Fails when no schedule option is checked, or when schedule is checked but no time has
        // been picked, which leaves the schedule card hidden.
        if (findViewById<RadioGroup>(R.id.radioGroupSchedule).checkedRadioButtonId == -1
            || (findViewById<RadioGroup>(R.id.radioGroupSchedule).checkedRadioButtonId == R.id.radioButtonSchedule &&
                    findViewById<ConstraintLayout>(R.id.constraintLayoutSchedule).isGone)
        ) {
            showErrorMessages(
                getString(R.string.cart_schedule_select_message_schedule)
            )
            return false
        }

        val currentBrand = cartViewModel.currentBrand
        val nearestBranch = currentBrand?.nearestBranch
        // Treated as closed when the brand or branch is missing, the branch status is "pending",
        // or a delivery order has no time left before closing.
        if (currentBrand == null || nearestBranch == null
            || nearestBranch.statusOnApp == "pending" || (currentOrderType == CartOrderType.DELIVERY && getOpeningHoursManager().getTimeTillClose() <= 0)
        ) {
            showErrorMessages(
                getString(R.string.cart_err_message_closed)
            )
            return false
        }

        val totalAmount = findViewById<AppCompatTextView>(R.id.textViewTotalPrice).text.toString()
            .fromCurrencyToDouble(getString(R.string.common_text_currency))
        // Contactless delivery, or a total above 500, requires CARD, so debit card and skip cash
        // fail too. For example, 600 paid in cash gives the over-500 message. When contactless is
        // checked, its message takes priority.
        if ((findViewById<CheckBox>(R.id.checkBoxContactless).isChecked || totalAmount > 500) && paymentMethod != PaymentMethod.CARD) {
            showErrorMessages(
                getString(
                    if (findViewById<CheckBox>(R.id.checkBoxContactless).isChecked) R.string.cart_err_message_contactless else R.string.cart_err_message_over_500
                )
            )
            return false
        }

        return true
    }

    /**
     * Handles only a successful promo code result. The success dialog appears when the price
     * exceeds a non-zero minimum range. updateTotalAmount then handles a price below that minimum.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PromoCodeActivity.PROMO_CODE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val promoCode = data?.getParcelableExtra<PromoCode>("promoCode") ?: return
            currentPromoCode = promoCode

            val price = getPriceAmountFromTextView()
            // With a null or zero minimum range, no success dialog is shown, but the code is still
            // applied below.
            if (currentPromoCode!!.promoCodeActiveMinRange != null && currentPromoCode!!.promoCodeActiveMinRange != 0.0 && price > currentPromoCode!!.promoCodeActiveMinRange!!) {
                PromoCodeSuccessfullyAppliedDialog(this, price, currentPromoCode!!)
            }
            updateTotalAmount()
        }
    }

    /**
     * Flashes the no-address card from the banner color to white and back over 500 ms.
     */
    private fun highlightNoAddressView() {
        val colorFrom = ContextCompat.getColor(this, R.color.banner)
        val colorTo = Color.WHITE
        ObjectAnimator.ofInt(
            findViewById<ConstraintLayout>(R.id.constraintLayoutNoAddress),
            "backgroundColor",
            colorFrom,
            colorTo,
            colorFrom
        ).apply {
            duration = 500
            setEvaluator(ArgbEvaluator())
        }.start()
    }

    /**
     * Records the method and the card kind flags. Any method other than CARD drops the picked
     * card. The payment row is then updated to show the chosen method.
     */
    override fun selectedPayment(selectedPaymentMethod: PaymentMethod) {
        this.paymentMethod = selectedPaymentMethod
        // The checkout reads the gateway's order reference under the key of the card kind chosen.
        isCardSelected = selectedPaymentMethod == PaymentMethod.CARD
        isDebitCardSelected = selectedPaymentMethod == PaymentMethod.DEBIT_CARD
        if (selectedPaymentMethod != PaymentMethod.CARD) {
            selectedCard = null
            selectedPaymentCardId = null
            paymentMethodsDialog?.setSelectedCardId(null)
        }
        if (selectedPaymentMethod == PaymentMethod.CASH) {
            findViewById<TextView>(R.id.textViewSelectPaymentMethod)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.background_rounded_blue)
            findViewById<TextView>(R.id.buttonSelect).text = getString(R.string.cart_change_button)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
                getString(R.string.cart_payment_method_select_cash)
        }
        if (selectedPaymentMethod == PaymentMethod.SKIP_CASH) {
            findViewById<TextView>(R.id.textViewSelectPaymentMethod)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_skipcash, 0, 0, 0)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.background_rounded_blue)
            findViewById<TextView>(R.id.buttonSelect).text = getString(R.string.cart_change_button)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
                getString(R.string.cart_payment_method_select_skip_cash)
        }
        if (selectedPaymentMethod == PaymentMethod.DEBIT_CARD) {
            findViewById<TextView>(R.id.textViewSelectPaymentMethod)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.background_rounded_blue)
            findViewById<TextView>(R.id.buttonSelect).text = getString(R.string.cart_change_button)
            findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
                getString(R.string.cart_payment_method_select_debit_card)
        }
        if (selectedPaymentMethod == PaymentMethod.CARD) {
            if (selectedCard != null) {
                findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
                    selectedCard!!.lastFourDigits

                // A card type of exactly "Visa" gets the Visa logo, and any other saved card gets
                // the Mastercard logo.
                findViewById<TextView>(R.id.textViewSelectPaymentMethod).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (selectedCard?.cardType == "Visa") R.drawable.visa_logo else if (selectedCard != null) R.drawable.mastercard_logo else R.drawable.ic_credit_card,
                    0,
                    0,
                    0
                )

                findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.background_rounded_blue)

            } else {
                findViewById<TextView>(R.id.textViewSelectPaymentMethod)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0)
                findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.background_rounded_blue)
                findViewById<TextView>(R.id.buttonSelect).text = getString(R.string.cart_change_button)
                findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
                    getString(R.string.cart_payment_method_select_card)
            }
        }
    }

    /**
     * Returns the payment selection and the payment row to their unselected state, including the
     * dialog's highlighted card.
     */
    private fun clearPayment() {
        paymentMethod = null
        selectedCard = null
        selectedPaymentCardId = null
        paymentMethodsDialog?.setSelectedCardId(null)
        findViewById<TextView>(R.id.textViewSelectPaymentMethod)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.textViewSelectPaymentMethod).background =
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.background_rounded_grey
            )
        findViewById<TextView>(R.id.buttonSelect).text = getString(R.string.cart_select_button)
        findViewById<TextView>(R.id.textViewSelectPaymentMethod).text =
            getString(R.string.bottomsheet_select_payment_method_label)
    }

}
