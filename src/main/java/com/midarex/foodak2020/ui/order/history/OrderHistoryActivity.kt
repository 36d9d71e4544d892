/*
 * Shows one past order as a bill and lets the user reorder it or export it as a PDF. setupViews
 * reads the OrderDetails extra, fills the views, and subscribes to two view models. A reorder
 * starts with an address pick. onActivityResult passes the new location to
 * CartViewModel.checkForNewBranch. The resulting CheckNewLocationState may ask the user to confirm
 * a cart change, and ReorderViewModel then reports the reorder check that decides which dialog, if
 * any, comes before the items go to the cart. orderDetails and currentBrand are set once in
 * setUpOrderDetailsView and read by the later steps.
 */
package com.midarex.foodak2020.ui.order.history

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gkemon.XMLtoPDF.PdfGenerator
import com.gkemon.XMLtoPDF.PdfGeneratorListener
import com.gkemon.XMLtoPDF.model.FailureResponse
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.OrderStatus
import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.formattedWithTime
import com.midarex.foodak2020.utils.extensions.launchActivityForResult
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.liveevent.EventObserver

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Views are looked up by id on each use rather than cached, so every findViewById here relies on
 * the ids in activity_history_order_details.
 */
class OrderHistoryActivity : BaseActivity(
        R.layout.activity_history_order_details
) {

    private val eventLogger by inject<EventLogger>()

    private val reorderViewModel by viewModel<ReorderViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()

    /**
     * Set in setUpOrderDetailsView before any click handler can run; onActivityResult and
     * addReorderItemsToCart read it later.
     */
    private var orderDetails: OrderDetails? = null
    /**
     * Brand of the shown order. It is compared with the cart's brand and used to open the
     * restaurant page when no item can be reordered.
     */
    private var currentBrand: Brand? = null

    /**
     * Created lazily by showLoading on the first Loading state and reused afterwards.
     */
    private var loadingDialog: ProgressDialog? = null

    override fun setupViews() {

        eventLogger.logHistory(EventLogger.EVENT_HISTORY_VALUES[1])

        setToolbar(findViewById<Toolbar>(R.id.toolbar), true)

        findViewById<TextView>(R.id.textViewToolbarTitle)
                .setText(R.string.history_bill_title)


        // The caller must put an OrderDetails under ORDER_DETAILS; if it is missing, the !! throws
        // and the screen cannot open.
        val order = intent.getParcelableExtra<OrderDetails>(ORDER_DETAILS)!!

        setUpOrderDetailsView(order)

        // Both observers wrap their handlers in EventObserver, so each emitted state is handled as
        // a single event rather than replayed like ordinary LiveData.
        reorderViewModel
                .reorderItemStateLiveData
                .observe(this, EventObserver {
                    handleReorderState(it)
                })

        cartViewModel
                .checkNewLocationLiveData
                .observe(this, EventObserver { checkNewLocationState ->
                    handleCheckNewLocationState(checkNewLocationState)
                })

        // Reorder does not fetch items directly; it first asks for a delivery address, and the
        // rest of the flow resumes in onActivityResult.
        findViewById<MaterialButton>(R.id.buttonReorder).setOnClickListener {
            redirectToSelectAddressActivity()
        }
    }

    /**
     * Handles the answer to whether the chosen address still lies in a delivery zone. Work
     * continues only through the state's continueAction, which is invoked directly, after a
     * confirmation dialog, or not at all.
     */
    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {
        when (val state = checkNewLocationState.state) {

            is AsyncState.Loading -> {
                showLoading(true)
            }

            is AsyncState.Loaded -> {
                showLoading(false)
                // Outside the delivery zone, the wording depends on whether the brand also offers
                // takeaway. Only the DELIVERY/NONE/null case clears the cart before continuing.
                if (!state.result.isDeliveryZone) {
                    when (state.result.type) {
                        OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> {
                            MessageDialog(
                                    context = this,
                                    message = getString(R.string.change_address_message_takeaway),
                                    action = {
                                        checkNewLocationState.continueAction?.invoke()
                                    }
                            )
                        }
                        OrderType.DELIVERY, OrderType.NONE, null -> {
                            MessageDialog(
                                    context = this,
                                    message = getString(R.string.change_address_message_clear_cart),
                                    confirmButtonText = getString(R.string.cart_button_clear_cart),
                                    enableCancel = true,
                                    action = {
                                        cartViewModel.clearCart()
                                        checkNewLocationState.continueAction?.invoke()
                                    }
                            )
                        }
                    }
                } else {
                    // The address is inside the zone, so no dialog is needed and the flow
                    // continues straight away.
                    checkNewLocationState.continueAction?.invoke()
                }
            }

            is AsyncState.Failed -> {
                showLoading(false)
                // The retry button re-runs the action carried by the Failed state, so retrying
                // repeats only the step that failed.
                MessageDialog(
                        context = this,
                        message = state.failed.message,
                        confirmButtonText = getString(R.string.action_retry),
                        enableCancel = true,
                        action = {
                            state.action?.invoke()
                        }
                )
            }

        }
    }

    /**
     * Sorts the reorder result into price-changed, unavailable and missing-customization lists,
     * then picks at most one dialog. An item can land in more than one list because the three
     * flags are checked independently.
     */
    private fun handleReorderState(reorderItemState: ReorderItemState) {
        when (val state = reorderItemState.state) {

            is AsyncState.Loading -> {
                showLoading(true)
            }

            is AsyncState.Loaded -> {

                showLoading(false)

                val priceChangedItems = ArrayList<ReorderItem>()
                val unavailableItems = ArrayList<ReorderItem>()
                val itemMissingCustomizations = ArrayList<ReorderItem>()

                state.result.forEach {
                    if (it.priceChanged) priceChangedItems.add(it)
                    if (it.itemUnavailable) unavailableItems.add(it)
                    if (it.itemCustomizationMissing) itemMissingCustomizations.add(it)
                }

                // Wrapped in a lambda so each dialog can defer adding to the cart until the user
                // confirms; the else branch calls it immediately.
                val addReorderedItemsToCart = { addReorderItemsToCart(state.result) }

                // Unavailable or incomplete items take priority over price changes. For example,
                // one changed price plus one unavailable item shows only
                // ReorderMissingCustomizationDialog. The price dialog appears only when those two
                // lists are empty.
                if (unavailableItems.isEmpty() && itemMissingCustomizations.isEmpty()) {

                    when {
                        priceChangedItems.isNotEmpty() -> {
                            ReorderItemsPriceChangeDialog(
                                    context = this,
                                    changedPriceList = priceChangedItems,
                                    proceedWithReorderItems = addReorderedItemsToCart
                            )
                        }

                        // A filled cart only needs a warning when it belongs to another brand. If
                        // currentBrand is null while cartBrandId is set, the ids differ and the
                        // dialog is shown.
                        reorderItemState.filledCart && currentBrand?.id != reorderItemState.cartBrandId -> {
                            FilledCartDialog(
                                    context = this,
                                    proceedToAddToCart = addReorderedItemsToCart
                            )
                        }

                        else -> {
                            addReorderedItemsToCart()
                        }
                    }

                } else {
                    ReorderMissingCustomizationDialog(
                            context = this,
                            itemCustomizationMissingList = itemMissingCustomizations,
                            itemUnavailableList = unavailableItems,
                            proceedWithReorderItems = addReorderedItemsToCart
                    )
                }

            }

            is AsyncState.Failed -> {
                showLoading(false)
                // The failure message is matched against these literal keys; any other message
                // falls through to the generic handleError with the state's retry action.
                when (state.failed.message) {
                    "no_item_available" -> {
                        ReorderAllItemsUnavailableDialog(
                                context = this,
                                goToRestaurant = {
                                    launchBrandDetailsActivity(currentBrand!!)
                                }
                        )
                    }
                    "branch_closed" -> {
                        ReorderRestaurantCloseDialog(
                                context = this
                        )
                    }
                    else -> {
                        handleError(state.failed, state.action)
                    }
                }
            }

        }
    }

    /**
     * The first true creates the ProgressDialog; later true calls show on the existing one, and
     * false dismisses it if it exists.
     */
    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    private fun setUpOrderDetailsView(order: OrderDetails) {
        orderDetails = order
        currentBrand = order.brand

        // Brand Info
        findViewById<ImageView>(R.id.imageViewItem).load(
                true,
                imageUrl = order.brand?.logo ?: "", roundedCorners = 20,
                onSuccess = {
            findViewById<ImageView>(R.id.imageViewItem).setImageDrawable(it)
        }, onFailed = {
            findViewById<ImageView>(R.id.imageViewItem).setImageResource(R.drawable.ic_placeholder_menu)
        }, placeholder = R.drawable.ic_placeholder_menu)

        findViewById<TextView>(R.id.textViewBrandName).text = order.brand?.name
        findViewById<TextView>(R.id.textViewBrandCuisine).text = order.brand?.cuisineName

        // The !! operands are evaluated only after the safe-call chain has found a non-null
        // deliveryTime, so nearestBranch is non-null there. Missing range bounds default to 0, and
        // "-" is shown when there is no delivery time.
        findViewById<TextView>(R.id.textViewDeliveryTime).text =
                order.brand?.nearestBranch?.deliveryTime?.toDurationText(
                        this,
                        order.brand!!.nearestBranch!!.deliveryTimeFrom ?: 0,
                        order.brand!!.nearestBranch!!.deliveryTimeTo ?: 0
                ) ?: "-"

        findViewById<TextView>(R.id.textViewAddressDetails).text =
                order.brand?.nearestBranch?.address

        // Order Info
        findViewById<TextView>(R.id.textViewOrderNumber).text = order.orderNumber
        // Tapping the order number copies it to the clipboard, using the number as both label and
        // text, and confirms with a toast.
        findViewById<TextView>(R.id.textViewOrderNumber).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(order.orderNumber, order.orderNumber)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.common_text_copy_text, Toast.LENGTH_SHORT).show()
        }

        // The literal 'at' is quoted so the formatter prints it as text between the date and the
        // 12-hour time with AM/PM.
        findViewById<TextView>(R.id.textViewOrderedOn).text =
                order.createdAt?.formattedWithTime("dd MMM yyyy 'at' hh:mm aa")

        // Enum names are lowercased and then capitalized. OrderStatus.CANCELED, for example,
        // becomes "Canceled", and underscores in a name are kept as they are.
        findViewById<TextView>(R.id.textViewOrderType).text =
                order.type?.name?.toLowerCase()?.capitalize()

        findViewById<TextView>(R.id.textViewPaymentType).text =
                order.paymentMethodType?.name?.toLowerCase()?.capitalize()

        findViewById<TextView>(R.id.textViewOrderStatus).text =
                order.status?.name?.toLowerCase()?.capitalize()

        findViewById<TextView>(R.id.textViewDeliveryAddress).text = order.address?.let { address ->
            getFullAddress(address)
        }

        findViewById<AppCompatTextView>(R.id.textViewPrice)
                .text = (order.price ?: 0.0)
                .toCurrency(getString(R.string.common_text_currency))

        findViewById<AppCompatTextView>(R.id.textViewDeliveryCharge)
                .text = (order.deliveryFees ?: 0.0)
                .toCurrency(getString(R.string.common_text_currency))

        findViewById<AppCompatTextView>(R.id.textViewTotalPrice)
                .text = (order.totalPrice ?: 0.0)
                .toCurrency(getString(R.string.common_text_currency))

        // Shown only when the fee is exactly 0.0; a null fee hides it, even though the fee line
        // above prints null as zero.
        findViewById<View>(R.id.disableFees).visibility =
                if (order.deliveryFees == 0.0) View.VISIBLE else View.GONE

        // The status text and its label are visible only for canceled orders, so other statuses
        // are set as text but never shown.
        findViewById<TextView>(R.id.textViewOrderStatus).visibility =
                if (order.status == OrderStatus.CANCELED) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.textViewOrderStatusLabel).visibility =
                if (order.status == OrderStatus.CANCELED) View.VISIBLE else View.GONE

        // A null discountValue passes the != 0.0 test, and the row then shows a discount formatted
        // from 0.0.
        if (order.promoCodeId != null && order.discountValue != 0.0) {

            findViewById<AppCompatTextView>(R.id.textViewPromoCodeLabel).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.textViewPromoCodePrice).visibility = View.VISIBLE

            findViewById<AppCompatTextView>(R.id.textViewPromoCodeLabel).text =
                    getString(R.string.promo_code_text, order.promoCodeId)

            findViewById<AppCompatTextView>(R.id.textViewPromoCodePrice).text =
                    getString(
                            R.string.promo_code_text_discount_amount,
                            (order.discountValue ?: 0.0)
                                    .toCurrency(getString(R.string.common_text_currency))
                    )
        }

        // Only the first voucher transaction is displayed; its amount comes from the transaction,
        // and the name comes from order.voucher.
        order.voucherTransactions?.firstOrNull()?.let {
            findViewById<AppCompatTextView>(R.id.textViewVoucherLabel).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.textViewVoucherPrice).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.textViewVoucherLabel).text =
                    getString(R.string.cart_voucher_label, order.voucher?.name ?: "")
            findViewById<AppCompatTextView>(R.id.textViewVoucherPrice)
                    .text =
                    getString(
                            R.string.promo_code_text_discount_amount,
                            it.amount.toCurrency(getString(R.string.common_text_currency))
                    )
        }

        // Picks the first wallet transaction that actually debited money; a null debitedAmount
        // counts as 0.0 and is skipped. If none qualifies, the wallet rows keep their layout
        // visibility.
        order.walletTransactions
                ?.firstOrNull { it.debitedAmount ?: 0.0 > 0.0 }
                ?.let {
                    findViewById<AppCompatTextView>(R.id.textViewWalletLabel).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.textViewWalletPrice).visibility = View.VISIBLE

                    findViewById<AppCompatTextView>(R.id.textViewWalletPrice)
                            .text =
                            getString(
                                    R.string.promo_code_text_discount_amount,
                                    it.debitedAmount?.toCurrency(getString(R.string.common_text_currency))
                            )
                }


        // Order Recycler View
        findViewById<RecyclerView>(R.id.recyclerViewItems).apply {
            // A null item list shows as an empty list rather than failing.
            adapter = OrderItemsListAdapter(
                    items = order.items ?: arrayListOf()
            )
            // The cast requires the RecyclerView's layout manager to already be a
            // LinearLayoutManager, set before this point, or it throws.
            addItemDecoration(
                    DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation)
            )
        }

        // The banner appears only when the backend supplied both a new total and a non-empty
        // reason for the change.
        findViewById<AppCompatTextView>(R.id.textViewBanner).visibility =
                if (order.newTotalPrice != null && !order.reasonToChangeOrder.isNullOrEmpty()) {

                    val newPrice = order.newTotalPrice!!.toCurrency(getString(R.string.common_text_currency))
                    val reason = order.reasonToChangeOrder
                    val message =
                            getString(R.string.history_bill_price_change_banner_message, newPrice, reason)

                    // Bold and underline are applied to the first occurrence of the formatted new
                    // price in the message. If the same text appears earlier, for example inside
                    // the reason, that earlier occurrence is styled instead.
                    val spannableString = SpannableStringBuilder(message)
                    spannableString.setSpan(
                            StyleSpan(Typeface.BOLD),
                            spannableString.indexOf(newPrice),
                            spannableString.indexOf(newPrice) + newPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                            UnderlineSpan(),
                            spannableString.indexOf(newPrice),
                            spannableString.indexOf(newPrice) + newPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<AppCompatTextView>(R.id.textViewBanner).text = spannableString

                    View.VISIBLE
                } else {
                    View.GONE
                }

        // Reordering is offered only for finished orders, meaning delivered or canceled.
        findViewById<MaterialButton>(R.id.buttonReorder).visibility =
                if (order.status == OrderStatus.DELIVERED || order.status == OrderStatus.CANCELED) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed pick from AddressesActivity continues the reorder; a cancelled pick or
        // any other request code does nothing here.
        if (requestCode == AddressesActivity.ADDRESSES_CODE && resultCode == Activity.RESULT_OK) {

            // If the result has no "address" extra, null coordinates are passed on and
            // checkForNewBranch has to deal with them.
            val newAddress = data?.getParcelableExtra<Address>("address")
            val newLat = newAddress?.lat
            val newLng = newAddress?.lng

            cartViewModel.checkForNewBranch(
                    newLat,
                    newLng,
                    currentBrand?.id
            ) {
                // This is the continuation handed to checkForNewBranch. It fetches the reorder
                // data for the shown order, which later arrives in handleReorderState.
                reorderViewModel.getReorder(orderDetails!!.id)
            }

        }
    }

    private fun addReorderItemsToCart(result: List<ReorderItem>) {

        // Missing brand or branch ids fall back to 0L and missing instructions to an empty string,
        // so the call always receives non-null values.
        val brandId = orderDetails?.brand?.id ?: 0L
        val branchId = orderDetails?.brand?.nearestBranch?.id ?: 0L
        val specialInstructions = orderDetails?.specialInstructions ?: ""

        cartViewModel.addReorderedItemsToCart(
                result, brandId,
                branchId, specialInstructions
        ) {
            // Runs only after the view model has added the items, so the cart screen opens with
            // them already present.
            redirectToCartActivity()
        }
    }

    private fun redirectToCartActivity() {
        launchActivityForResult<CartActivity>(CartActivity.CART_ACTIVITY)
    }

    private fun redirectToSelectAddressActivity() {
        launchActivityForResult<AddressesActivity>(
                AddressesActivity.ADDRESSES_CODE
        )
    }

    /**
     * Inflates the menu that holds the download action handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_download, menu)
        return true
    }

    /**
     * Joins the non-empty address parts in a fixed order with joinToString's default ", "
     * separator. For example, nickname "Home" and street "Main St" give "Home, Main St", and an
     * address with no parts gives an empty string.
     */
    private fun getFullAddress(address: Address): String {
        val fullAddress = ArrayList<String?>()
        if (!address.nickname.isNullOrEmpty()) fullAddress.add(address.nickname)
        if (!address.type.isNullOrEmpty()) fullAddress.add(address.type)
        if (!address.building.isNullOrEmpty()) fullAddress.add(address.building)
        if (!address.street.isNullOrEmpty()) fullAddress.add(address.street)
        if (!address.floor.isNullOrEmpty()) fullAddress.add(address.floor)
        if (!address.officeName.isNullOrEmpty()) fullAddress.add(address.officeName)
        if (!address.apartment.isNullOrEmpty()) fullAddress.add(address.apartment)
        if (!address.compound.isNullOrEmpty()) fullAddress.add(address.compound)
        if (!address.house.isNullOrEmpty()) fullAddress.add(address.house)
        if (!address.instruction.isNullOrEmpty()) fullAddress.add(address.instruction)
        return fullAddress.joinToString()
    }

    /**
     * The download item exports the bill; any other item, such as the toolbar's up button, goes to
     * the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.action_download -> {
                generatePdfAndShare()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Renders the whole NestedScrollView, including content scrolled off screen, into A4 pages.
     * The file is named after the displayed order number and opened once generated; a failure is
     * reported through showError with a generic Throwable, so the library's failure details are
     * not shown.
     */
    private fun generatePdfAndShare() {
        val nestedScrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        PdfGenerator.getBuilder()
                .setContext(this)
                .fromViewSource()
                .fromView(nestedScrollView)
                .setDefaultPageSize(PdfGenerator.PageSize.A4)
                .setFileName(findViewById<TextView>(R.id.textViewOrderNumber).text.toString())
                .setFolderName("Foodak Order PDFs")
                .openPDFafterGeneration(true)
                .build(object : PdfGeneratorListener() {

                    override fun onFailure(failureResponse: FailureResponse) {
                        showError(Throwable())
                    }

                })
    }

    companion object {
        /**
         * Intent extra key under which callers must pass the OrderDetails read in setupViews.
         */
        const val ORDER_DETAILS = "order_detail"
    }

}
