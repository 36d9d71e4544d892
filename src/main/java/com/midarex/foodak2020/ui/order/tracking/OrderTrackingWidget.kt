/*
 * Adds an order-tracking bottom sheet to a host activity's first CoordinatorLayout and keeps it in
 * step with the activity lifecycle, to which the widget is attached as an observer. On create it
 * inflates the sheet, subscribes to order-detail, order-tracking and user LiveData from the view
 * models, sets up Freshchat, and greys all four progress steps. Order details arrive through
 * getOrderDetails or a loaded OrderState and flow into showOrderTracking. That method stores them
 * in currentOrderDetails, requests tracking and fills in the time message and action buttons.
 * Tracking results then flow into updateOrderTrackStatus. While the sheet is expanded and the
 * activity resumed, a time-tick receiver re-requests tracking about once a minute.
 */
package com.midarex.foodak2020.ui.order.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.OrderStatus
import com.midarex.foodak2020.models.order.OrderTrack
import com.midarex.foodak2020.models.order.OrderType
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.order.OrderState
import com.midarex.foodak2020.ui.order.OrderTrackState
import com.midarex.foodak2020.ui.order.OrdersViewModel
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.viewmodels.UserViewModel
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Uses the given activity for every view lookup, resource, view model and receiver registration.
 * The host has to add this instance to its lifecycle, or initializeViews, onResume and onPause
 * never run.
 */
class OrderTrackingWidget(private val activity: BaseActivity) : LifecycleObserver {

    /**
     * Assigned only in initializeViews, and only when a CoordinatorLayout was found; isInitialized
     * reports whether that happened.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    /**
     * The host coordinator that receives the inflated tracking layout as a child.
     */
    private lateinit var baseLayout: ViewGroup

    /**
     * The order currently on the sheet. It is null until showOrderTracking first runs, and
     * refreshStatus and getOrderDetails read its id.
     */
    private var currentOrderDetails: OrderDetails? = null
    private var currentUser: User? = null
    /**
     * Resolved through Koin from the activity on first use, so the LiveData observed here belongs
     * to the activity's view model.
     */
    private val ordersViewModel: OrdersViewModel by lazy {
        activity.getViewModel<OrdersViewModel>()
    }
    private val userViewModel: UserViewModel by lazy {
        activity.getViewModel<UserViewModel>()
    }
    /**
     * Looked up in Koin's root scope the first time the chat button is pressed.
     */
    private val eventLogger : EventLogger by lazy {
        activity.getKoin().rootScope.get<EventLogger>()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initializeViews() {
        // android.R.id.content is the frame holding the activity's own content view, and the
        // search for a coordinator starts there.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)

        // With no coordinator on the first-child chain the method stops here, leaving
        // sheetBehavior unset. isClosed and openBottomSheet read it, and it is a lateinit, so
        // callers should check isInitialized first.
        baseLayout = getCoordinatorLayout(rootView) ?: return

        // Passing baseLayout as the parent attaches the inflated views, so the activity-wide
        // findViewById calls below can reach them.
        View.inflate(activity, R.layout.layout_order_tracking, baseLayout)

        sheetBehavior = BottomSheetBehavior.from(activity.findViewById(R.id.coordinatorLayoutOrderTracking))

        // The sheet starts collapsed; the minute ticker is only started later, when
        // openBottomSheet expands it or the activity resumes.
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // The drop-down arrow collapses the sheet, which also unregisters the tick receiver.
        activity.findViewById<ImageView>(R.id.imageViewDropDown).setOnClickListener {
            openBottomSheet(false)
        }

        // Tracking states drive the spinner and the status steps, while detail states drive the
        // progress dialog and, once loaded, showOrderTracking.
        ordersViewModel.orderTrackLiveData.observe(activity, EventObserver {
            handleOrderTrackState(it)
        })
        ordersViewModel.orderLiveData.observe(activity, EventObserver {
            handleOrderState(it)
        })
        // A null user is ignored. Otherwise the user is pushed to Freshchat and the banner image
        // is picked by the fooder flag.
        userViewModel.userLiveData.observe(activity) { user ->
            user?.let {
                loadUserDetails(it)
                if (user.fooder) {
                    activity.findViewById<ImageView>(R.id.imageViewTrackingBanner).setImageResource(R.drawable.order_tracking_share_story_banner)
                }
                else {
                    activity.findViewById<ImageView>(R.id.imageViewTrackingBanner).setImageResource(R.drawable.order_tracking_not_fooder_banner)
                }
            }
        }

        // LiveData only delivers to the observer above once the activity is started, so Freshchat
        // is initialised here before loadUserDetails calls into it.
        FreshchatConfig(
            "YOUR_FRESHCHAT_APP_ID",
            "YOUR_FRESHCHAT_APP_KEY"
        ).run {
            domain = "msdk.freshchat.com"
            Freshchat.getInstance(activity.applicationContext).init(this)
        }
        // All four steps start grey and static until the first tracking result repaints them.
        changeFilter(
            activity.findViewById(R.id.lottieAnimationViewReceived),
            activity.findViewById(R.id.textViewOrderReceived),
            R.color.grey
        )
        changeFilter(
            activity.findViewById(R.id.lottieAnimationViewPreparing),
            activity.findViewById(R.id.textViewOrderPreparing),
            R.color.grey
        )
        changeFilter(
            activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
            activity.findViewById(R.id.textViewOrderOutForDelivery),
            R.color.grey
        )
        changeFilter(
            activity.findViewById(R.id.lottieAnimationViewDelivered),
            activity.findViewById(R.id.textViewOrderDelivered),
            R.color.grey
        )
    }

    /**
     * Walks only the first child at each level and returns the first CoordinatorLayout on that
     * chain. For content → LinearLayout → CoordinatorLayout it recurses once and returns the
     * coordinator. If content's first child is a FrameLayout whose first child is a TextView, it
     * returns null, even when a coordinator sits at a later index.
     */
    private fun getCoordinatorLayout(rootView: ViewGroup): CoordinatorLayout? {
        return if (rootView.childCount > 0 && rootView.getChildAt(0) is ViewGroup) {
            if (rootView.getChildAt(0) is CoordinatorLayout) {
                rootView.getChildAt(0) as CoordinatorLayout
            } else {
                getCoordinatorLayout(rootView.getChildAt(0) as ViewGroup);
            }
        } else {
            null
        }
    }

    /**
     * True only after initializeViews found a coordinator and built the sheet behavior.
     */
    fun isInitialized(): Boolean {
        return ::sheetBehavior.isInitialized
    }

    /**
     * Every state other than expanded counts as closed, including collapsed, dragging and
     * settling. sheetBehavior must already be set.
     */
    fun isClosed() = sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED

    /**
     * Refreshes tracking at once, then restarts the tick receiver whether or not the sheet is
     * expanded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        refreshStatus()
        startMinuteUpdater()
    }

    /**
     * Does nothing before an order has been shown, because there is no id to ask for.
     */
    private fun refreshStatus() {
        currentOrderDetails?.let {
            ordersViewModel.getOrderTracking(it.id)
        }
    }

    /**
     * Unregisters the tick receiver so no refreshes fire while the activity is paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stopMinuteUpdater()
    }


    /**
     * A first request or a different id fetches full details, which come back through
     * handleOrderState into showOrderTracking, and that opens the sheet. The same id reuses the
     * stored details, refreshes only tracking and opens the sheet here. Example: with order 12
     * showing, a call with 12 takes the else branch, while a call with 15 fetches details.
     */
    fun getOrderDetails(orderId: Long) {
        if (currentOrderDetails == null || orderId != currentOrderDetails!!.id) {
            ordersViewModel.getOrderDetails(orderId)
        }else{
            ordersViewModel.getOrderTracking(orderId)
            openBottomSheet(true)
        }
    }

    fun showOrderTracking(order: OrderDetails) {

        // Stored first so refreshStatus and later getOrderDetails calls work on this order.
        currentOrderDetails = order

        ordersViewModel.getOrderTracking(order.id)

        openBottomSheet(true)

        // Used only to compare day-of-month with the end of the delivery or pickup time.
        val dateTime = DateTime.now()

        // The message depends on the order type, and a null type gives an empty message.
        val dateMessage: String = when (order.type) {
            OrderType.DELIVERY -> {
                val createdAt = order.createdAt

                // A missing brand, branch or time bound falls back to 0 minutes. Example: created
                // at 13:10 with bounds 30 and 45 gives 01:40 PM to 01:55 PM; with no bounds both
                // ends read 01:10 PM.
                val leastDeliveryTime = order.brand?.nearestBranch?.deliveryTimeFrom?.toInt() ?: 0
                val highestDeliveryTime = order.brand?.nearestBranch?.deliveryTimeTo?.toInt() ?: 0

                // Precondition: a delivery order must have createdAt, because the !! throws on
                // null.
                val leastTime = createdAt!!.plusMinutes(leastDeliveryTime)
                val highTime = createdAt.plusMinutes(highestDeliveryTime)

                // When the upper time's day of month equals today's, the sentence just ends with a
                // period. Otherwise the date sentence with that day's default formatting is
                // appended before the period, as when the window runs past midnight.
                activity.getString(
                    R.string.order_tracking_order_time_delivery_message,
                    leastTime?.formatted("hh:mm aa"),
                    highTime?.formatted("hh:mm aa")
                ) + if (highTime != null && highTime.dayOfMonth == dateTime.dayOfMonth) {
                    "."
                } else {
                    " ${activity.getString(
                        R.string.order_tracking_order_date_message,
                        highTime?.formatted()
                    )}."
                }
            }
            OrderType.TAKEAWAY -> {
                // pickupTime wins over scheduledAt. If both are null the time argument is null and
                // the date branch is taken.
                val pickUpDate = order.pickupTime ?: order.scheduledAt
                activity.getString(
                    R.string.order_tracking_order_date_takeaway_message,
                    pickUpDate?.formatted("hh:mm aa")
                ) + if (pickUpDate != null && pickUpDate.dayOfMonth == dateTime.dayOfMonth) {
                    "."
                } else {
                    " ${activity.getString(
                        R.string.order_tracking_order_date_message,
                        pickUpDate?.formatted()
                    )}."
                }
            }
            null -> ""
        }

        activity.findViewById<AppCompatTextView>(R.id.textViewTimeDateMessage).text = dateMessage

        // The dial number comes from the nearest branch's first contact, with "+" and the country
        // code prepended when a code exists. Example: code 1 and number 5550100 give
        // tel:+15550100.
        activity.findViewById<MaterialButton>(R.id.buttonCall).setOnClickListener { button ->
            val phoneNumber = StringBuilder().apply {
                order.brand?.nearestBranch?.contacts?.let { contacts ->
                    if (contacts.isNotEmpty()
                        && contacts[0].phoneNumber != null
                    ) {
                        if (contacts[0].countryCode != null)
                            append("+${contacts[0].countryCode}")
                        append(contacts[0].phoneNumber)
                    }
                }
            }
            // With no usable contact the builder stays empty and the tap does nothing. The
            // resolveActivity check skips startActivity when no app can dial.
            if (phoneNumber.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${phoneNumber}")
                }
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
        }

        // Logs a contact-us event using the first value of the CTA array, then opens Freshchat
        // conversations.
        activity.findViewById<MaterialButton>(R.id.buttonChat).setOnClickListener { button ->
            eventLogger.logContactUs(
                "cta_selection",
                EventLogger.EVENT_CONTACT_US_PROPERTY_CTA_SELECTION_VALUES[0]
            )
            Freshchat.showConversations(activity.applicationContext)
        }

        // Builds a navigation URI from the branch coordinates and pins the intent to the maps app
        // package, so when that app is absent resolveActivity returns null and nothing starts.
        activity.findViewById<MaterialButton>(R.id.buttonRestaurantLocation)
            .setOnClickListener { button ->
                val gmmIntentUri =
                    Uri.parse("google.navigation:q=${order.brand?.nearestBranch?.lat},${order.brand?.nearestBranch?.lng}")

                // Create a Uri from an intent string. Use the result to create an Intent.
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps")

                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(mapIntent)
                }
            }
    }


    /**
     * Acts only on a real change of state. Opening an already expanded sheet or closing one that
     * is not expanded does nothing, so the tick receiver runs only from expansion until collapse,
     * apart from the restart in onResume.
     */
    fun openBottomSheet(open: Boolean) {
        if (open && sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            startMinuteUpdater()
        } else if (!open && sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            stopMinuteUpdater()
        }
    }

    /**
     * Shows the inline spinner only while loading. A loaded result is cast to OrderTrack and
     * painted, and a failure is handed to the activity's handleError together with its retry
     * action.
     */
    private fun handleOrderTrackState(orderState: OrderTrackState) {
        when (orderState.state) {
            AsyncState.Init -> {
                showTrackLoading(false)
            }
            AsyncState.Loading -> {
                showTrackLoading(true)
            }
            is AsyncState.Loaded<*> -> {
                showTrackLoading(false)
                orderState.state.result.let {
                    updateOrderTrackStatus(it as OrderTrack)
                }
            }
            is AsyncState.Failed -> {
                showTrackLoading(false)
                activity.handleError(orderState.state.failed, orderState.state.action)
            }
        }
    }

    /**
     * The same state mapping as handleOrderTrackState, but it uses the progress dialog, and a
     * loaded OrderDetails goes to showOrderTracking.
     */
    private fun handleOrderState(orderState: OrderState) {
        when (orderState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded<*> -> {
                showLoading(false)
                orderState.state.result.let {
                    showOrderTracking(it as OrderDetails)
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                activity.handleError(orderState.state.failed, orderState.state.action)
            }
        }
    }

    /**
     * The null check makes repeated calls harmless. Clearing the field prevents a second
     * unregisterReceiver on the same receiver, which the platform rejects with an exception.
     */
    private fun stopMinuteUpdater() {
        minuteUpdateReceiver?.run {
            activity.unregisterReceiver(this)
            minuteUpdateReceiver = null
        }
    }

    /**
     * Non-null exactly while a receiver is registered with the activity.
     */
    private var minuteUpdateReceiver: BroadcastReceiver? = null

    private fun startMinuteUpdater() {
        // Only one receiver may be registered at a time, otherwise the previous one leaks
        stopMinuteUpdater()
        // Each tick only asks for fresh tracking, and the result arrives through
        // handleOrderTrackState.
        minuteUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(p0: Context?, intent: Intent?) {
                refreshStatus()
            }
        }
        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at runtime,
        // so it has to be registered here in code.
        activity.registerReceiver(
            minuteUpdateReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
            })
    }

    /**
     * GONE removes the spinner from layout instead of only hiding it.
     */
    private fun showTrackLoading(show: Boolean) {
        activity.findViewById<LottieAnimationView>(R.id.lottieAnimationViewLoading).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Kept between calls so the same dialog is reused.
     */
    private var loadingDialog : ProgressDialog? = null
    /**
     * The dialog is built once and kept. Later show requests call show() on it, hide requests
     * dismiss it, and hiding before any dialog exists does nothing.
     */
    private fun showLoading(show: Boolean) {
        if (show && loadingDialog == null) {
            loadingDialog = ProgressDialog(activity)
        } else if (show) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    private fun loadUserDetails(user: User) {
        this.currentUser = user
        // Guest users are not sent to Freshchat. For everyone else the Freshchat user gets the
        // nickname as first name and a phone number split into country code and national number.
        if (!user.guest) {
            val freshChatUser = Freshchat.getInstance(activity.applicationContext).user
            currentUser?.let {
                freshChatUser.setFirstName(it.nickname)
            }

            // A null phone number is parsed as an empty string.
            PhoneUtils(user.phoneNumber ?: "").apply {
                freshChatUser.setPhone(this.getCountryCode().toString(), this.getNationalNumber())
            }
            // The edited user object only takes effect once it is passed back through setUser.
            Freshchat.getInstance(activity.applicationContext).setUser(freshChatUser)
        }
    }

    /**
     * Runs two passes. The status picks the image, label and badge tint and paints the four steps:
     * earlier steps in the accent colour and static, the current step through the default -1 so it
     * animates, and later steps grey. The type then sets the message and shows or hides the
     * delivery-only parts. Example: PREPARING gives received in accent, preparing animated, and
     * out-for-delivery and delivered grey.
     */
    private fun updateOrderTrackStatus(result: OrderTrack) {

        when (result.status) {
            OrderStatus.ORDERED -> {
                activity.findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_ordered)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                    activity.getString(R.string.order_tracking_order_placed_message)
                // SRC_ATOP tints only the pixels the background drawable already draws, so the
                // badge keeps its shape and takes the status colour.
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .background.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.orderTrackingPlacedOrder
                    ), PorterDuff.Mode.SRC_ATOP
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewReceived),
                    activity.findViewById(R.id.textViewOrderReceived),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewPreparing),
                    activity.findViewById(R.id.textViewOrderPreparing),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
                    activity.findViewById(R.id.textViewOrderOutForDelivery),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewDelivered),
                    activity.findViewById(R.id.textViewOrderDelivered),
                    R.color.grey
                )
            }
            OrderStatus.ACCEPTED -> {
                activity.findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_received)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                    activity.getString(R.string.order_tracking_order_label_status_accepted)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .background.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.orderTrackingPlacedOrder
                    ), PorterDuff.Mode.SRC_ATOP
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewReceived),
                    activity.findViewById(R.id.textViewOrderReceived)
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewPreparing),
                    activity.findViewById(R.id.textViewOrderPreparing),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
                    activity.findViewById(R.id.textViewOrderOutForDelivery),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewDelivered),
                    activity.findViewById(R.id.textViewOrderDelivered),
                    R.color.grey
                )
            }
            OrderStatus.PREPARING -> {
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                    activity.getString(R.string.order_tracking_order_label_status_in_kitchen)
                activity.findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_preparing)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .background.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.orderTrackingPreparing
                    ), PorterDuff.Mode.SRC_ATOP
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewReceived),
                    activity.findViewById(R.id.textViewOrderReceived),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewPreparing),
                    activity.findViewById(R.id.textViewOrderPreparing)
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
                    activity.findViewById(R.id.textViewOrderOutForDelivery),
                    R.color.grey
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewDelivered),
                    activity.findViewById(R.id.textViewOrderDelivered),
                    R.color.grey
                )
            }
            OrderStatus.READY -> {
                // READY is the third step for both types, but its label, image and badge colour
                // depend on delivery versus takeaway.
                if (result.type == OrderType.DELIVERY) {
                    activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                        activity.getString(R.string.order_tracking_order_label_status_ready_delivery)
                    activity.findViewById<ImageView>(R.id.imageViewStatus)
                        .setImageResource(R.drawable.order_tracking_ready_delivery)
                    activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                        .background.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.orderTrackingReadyDelivery
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                } else {
                    activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                        activity.getString(R.string.order_tracking_order_label_status_ready_takeaway)
                    activity.findViewById<ImageView>(R.id.imageViewStatus)
                        .setImageResource(R.drawable.order_tracking_ready_takeaway)
                    activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                        .background.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.orderTrackingReadyTakeaway
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewReceived),
                    activity.findViewById(R.id.textViewOrderReceived),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewPreparing),
                    activity.findViewById(R.id.textViewOrderPreparing),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
                    activity.findViewById(R.id.textViewOrderOutForDelivery)
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewDelivered),
                    activity.findViewById(R.id.textViewOrderDelivered),
                    R.color.grey
                )
            }
            OrderStatus.DELIVERED -> {
                activity.findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_delivered_delivery)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                    activity.getString(R.string.order_tracking_order_label_status_reached_destination)
                activity.findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .background.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.orderTrackingDelivered
                    ), PorterDuff.Mode.SRC_ATOP
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewReceived),
                    activity.findViewById(R.id.textViewOrderReceived),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewPreparing),
                    activity.findViewById(R.id.textViewOrderPreparing),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewOutForDelivery),
                    activity.findViewById(R.id.textViewOrderOutForDelivery),
                    R.color.colorAccent
                )
                changeFilter(
                    activity.findViewById(R.id.lottieAnimationViewDelivered),
                    activity.findViewById(R.id.textViewOrderDelivered)
                )

            }
        }
        // Because this is a statement, a null type matches no branch and these views keep their
        // previous settings.
        when (result.type) {
            OrderType.DELIVERY -> {
                activity.findViewById<TextView>(R.id.textViewMessage).text =
                    activity.getString(R.string.order_tracking_order_delivery_message)
                activity.findViewById<AppCompatTextView>(R.id.textViewOrderOutForDelivery).text =
                    activity.getString(R.string.order_tracking_order_out_for_delivery)
                // Delivery orders have no location button but show the final delivered step and
                // its divider.
                activity.findViewById<MaterialButton>(R.id.buttonRestaurantLocation).visibility =
                    View.GONE
                activity.findViewById<AppCompatTextView>(R.id.textViewOrderDelivered).visibility =
                    View.VISIBLE
                activity.findViewById<LottieAnimationView>(R.id.lottieAnimationViewDelivered).visibility =
                    View.VISIBLE
                activity.findViewById<View>(R.id.viewDivider3).visibility = View.VISIBLE
            }
            OrderType.TAKEAWAY -> {
                activity.findViewById<TextView>(R.id.textViewMessage).text =
                    activity.getString(R.string.order_tracking_order_takeaway_message)
                // For takeaway the third step is relabelled as ready to pick up, and the delivered
                // step and divider are removed.
                activity.findViewById<AppCompatTextView>(R.id.textViewOrderOutForDelivery).text =
                    activity.getString(R.string.order_tracking_order_ready_to_pick_up)
                activity.findViewById<MaterialButton>(R.id.buttonRestaurantLocation).visibility =
                    View.VISIBLE
                activity.findViewById<AppCompatTextView>(R.id.textViewOrderDelivered).visibility =
                    View.GONE
                activity.findViewById<LottieAnimationView>(R.id.lottieAnimationViewDelivered).visibility =
                    View.GONE
                activity.findViewById<View>(R.id.viewDivider3).visibility = View.GONE
            }
        }
    }

    /**
     * A colorInt of -1 marks the current step, shown in the accent colour, in semibold and
     * animating. Any other colour marks a finished or pending step, shown in normal weight with
     * the animation cancelled.
     */
    private fun changeFilter(
        lottieAnimationView: LottieAnimationView?,
        textView: TextView,
        colorInt: Int = -1
    ) {
        // KeyPath("**") matches every layer, so the whole animation is tinted. The lambda resolves
        // the colour each time Lottie asks for it.
        lottieAnimationView?.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER
        ) { PorterDuffColorFilter(ContextCompat.getColor(activity, if (colorInt == -1) R.color.colorAccent else colorInt), PorterDuff.Mode.SRC_ATOP) }
        // Rewinding to frame 0 makes the current step restart from the beginning and leaves the
        // other steps on their first frame.
        lottieAnimationView?.frame = 0
        if (colorInt == -1) {
            // The text appearance is applied before setTextColor, so a colour in the style cannot
            // override the step colour.
            TextViewCompat.setTextAppearance(
                textView,
                R.style.NormalTextAppearanceSemiBold
            )
            textView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
            lottieAnimationView?.playAnimation()
        } else {
            TextViewCompat.setTextAppearance(
                textView,
                R.style.NormalTextAppearance
            )
            textView.setTextColor(ContextCompat.getColor(activity, colorInt))
            lottieAnimationView?.cancelAnimation()
        }
    }

}
