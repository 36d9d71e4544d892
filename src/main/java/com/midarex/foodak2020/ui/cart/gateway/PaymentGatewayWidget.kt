/*
 * Runs a payment gateway inside a bottom sheet that it adds to the host activity's layout.
 * initializeViews, called on ON_CREATE, sets up the sheet and the WebView and subscribes to the
 * orders view model. showGateway then posts form data to the gateway and remembers the order id in
 * currentOrderId. Redirect URLs decide success or cancel. On success, order tracking is polled
 * until the payment callback is reported, then the status is checked and order details are loaded
 * for the final result dialog.
 */
package com.midarex.foodak2020.ui.cart.gateway

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.order.OrderStatus
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.dialog.PaymentResultDialog
import com.midarex.foodak2020.ui.order.OrderState
import com.midarex.foodak2020.ui.order.OrderTrackState
import com.midarex.foodak2020.ui.order.OrdersViewModel
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.liveevent.EventObserver
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.android.synthetic.main.layout_payment_gateway.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The lateinit fields are set only in initializeViews, so showGateway and openBottomSheet throw if
 * the ON_CREATE event has not reached this observer yet.
 */
class PaymentGatewayWidget(val activity: BaseActivity) : LifecycleObserver {

    companion object {
        /**
         * The order id is read from this key when present, and from DEBIT_REFERENCE_NUMBER
         * otherwise.
         */
        const val REFERENCE_NUMBER : String = "reference_number"

        const val DEBIT_REFERENCE_NUMBER : String = "vpc_MerchTxnRef"
    }

    private lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    private lateinit var baseLayout: ViewGroup
    private val ordersViewModel: OrdersViewModel by lazy { activity.getViewModel<OrdersViewModel>() }
    internal val cartViewModel : CartViewModel by lazy { activity.getViewModel<CartViewModel>() }
    private var loadingDialog: ProgressDialog? = null
    /**
     * Stays null until showGateway runs; the tracking and details requests below depend on it.
     */
    private var currentOrderId: Long? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initializeViews() {
        // The sheet is attached to the first child of the content root, and the cast throws if
        // that child is not a ViewGroup.
        baseLayout = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        View.inflate(activity, R.layout.layout_payment_gateway, baseLayout)

        // coordinatorLayoutPayment exists only after the inflate above, so these two steps cannot
        // be swapped.
        sheetBehavior = BottomSheetBehavior.from(activity.coordinatorLayoutPayment)
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        activity.imageViewDropDown.setOnClickListener { openBottomSheet(false) }

        activity.webView.settings.javaScriptEnabled = true
        activity.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        activity.webView.webViewClient = object : WebViewClient() {
            // The gateway reports the payment outcome through the redirect URL
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Any other URL carrying "success=" ends the payment, and only "success=true" counts as
                // paid. For example, "success=false" or "success=1" shows the cancel message.
                if(url != null && url.contains("success=") && !url.contains("api/v1/orders/sadad-status-update")) {
                    val success = url.contains("success=true")
                    handleResult(success)
                }

                // The status-update URL counts as success whatever its parameters, and the first
                // check excludes it so one URL never calls handleResult twice.
                if(url != null && url.contains("api/v1/orders/sadad-status-update")) {
                    handleResult(true)
                }
            }

            // Returning true keeps every navigation, including the gateway's redirects, inside
            // this WebView, where onPageStarted can see them.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        ordersViewModel.orderLiveData.observe(activity, EventObserver { handleOrderState(it) })
        ordersViewModel.orderTrackLiveData.observe(activity, EventObserver { handleOrderTrackState(it) })

    }

    /**
     * Builds a URL-encoded form body; for example {"a" to "1 2", "b" to "x&y"} becomes
     * "a=1+2&b=x%26y". Values are encoded but keys are not.
     */
    fun showGateway(url: String, jsonBody: Map<String, String>) {
        val postData = StringBuilder()
        var firstIteration = true
        for (key in jsonBody.keys) {
            try {
                if (!firstIteration) postData.append("&")
                postData.append(key).append("=").append(URLEncoder.encode(jsonBody[key], "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            firstIteration = false
        }

            // getValue throws if neither key is present, and toLong throws if the value is not a
            // whole number.
            currentOrderId = if (jsonBody.containsKey(REFERENCE_NUMBER)) {
                jsonBody.getValue(REFERENCE_NUMBER).toLong()

            } else {
                jsonBody.getValue(DEBIT_REFERENCE_NUMBER).toLong()
            }

        // postUrl sends the bytes as a POST body, and toByteArray encodes them as UTF-8.
        activity.webView.postUrl(url, postData.toString().toByteArray())
        openBottomSheet(true)
    }

    /**
     * Receives the details loaded by checkStatus; success closes the sheet and shows a dialog
     * whose callback returns RESULT_OK with "order_id" and clears the cart.
     */
    private fun handleOrderState(orderState: OrderState) {
        when (val orderDto = orderState.state) {
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                openBottomSheet(false)
                PaymentResultDialog(activity, true) {
                    val intent = Intent()
                    intent.putExtra("order_id", orderDto.result.id)
                    activity.setResult(Activity.RESULT_OK, intent)
                    cartViewModel.logOrderAndClearCart(orderDto.result, 0L)
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                activity.handleError(orderDto.failed, orderDto.action)
            }
            else -> {}
        }
    }

    /**
     * Repeats getOrderTracking until paymentCallbackReceived is true, and a null value counts as
     * not received. Every repeat depends on currentOrderId being set.
     */
    private fun handleOrderTrackState(orderState: OrderTrackState) {
        when (val orderTrackDto = orderState.state) {
            AsyncState.Init -> showLoading(false)
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                if (orderTrackDto.result.paymentCallbackReceived == true) {
                    checkStatus(orderTrackDto.result.status)
                } else {
                    ordersViewModel.getOrderTracking(currentOrderId!!, true)
                }

            }
            is AsyncState.Failed -> {
                showLoading(false)
                activity.handleError(orderTrackDto.failed, orderTrackDto.action)
            }
        }
    }

    /**
     * A missing or UNPAID status ends with the general error message, and any other status loads
     * the order details.
     */
    private fun checkStatus(status: OrderStatus?) {
        if(status == null || status == OrderStatus.UNPAID) {
            showLoading(false)
            openBottomSheet(false)
            val message = activity.getString(R.string.payment_message_error_general)
            PaymentResultDialog(activity, false, message)
        } else {
            ordersViewModel.getOrderDetails(currentOrderId!!)
        }
    }

    /**
     * The first request to show only creates the dialog and does not call show(). Later show
     * requests call show(), and hiding dismisses the dialog if one exists.
     */
    private fun showLoading(shouldShow: Boolean) {
        if(shouldShow && loadingDialog == null)
            loadingDialog = ProgressDialog(activity)
        else if (shouldShow)
            loadingDialog?.show()
        else loadingDialog?.dismiss()
    }

    /**
     * A success with no currentOrderId does nothing, so the loading and result steps never start.
     */
    private fun handleResult(success: Boolean) {
        if (!success) {
            openBottomSheet(false)
            val message = activity.getString(R.string.payment_message_error_cancel)
            PaymentResultDialog(activity, false, message)
        } else {
            currentOrderId?.let { orderId ->
                ordersViewModel.getOrderTracking(orderId)
            }
        }
    }

    /**
     * Only switches between expanded and collapsed; a close request leaves any non-expanded state
     * as it is.
     */
    private fun openBottomSheet(open: Boolean) {
        if (open && sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        else if (!open && sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

    }
}
