/*
 * Shows the live progress of one food order and the ways to reach its restaurant. The order
 * arrives either as a parcelled OrderDetails or as an id that OrdersViewModel fetches, and both
 * paths end in showOrderTracking. That method stores the order, writes the estimated time message,
 * wires the call, map and chat buttons and requests tracking. Tracking results flow back through
 * orderTrackLiveData into updateOrderTrackStatus, which recolours a four-step progress row. A
 * time-tick receiver, registered in onResume and removed in onPause, re-requests tracking every
 * minute once an order is stored, and the observed user picks the banner and fills the chat
 * profile.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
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
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.liveevent.EventObserver
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrdersTrackActivity : BaseActivity(R.layout.activity_tracking) {

    private val ordersViewModel: OrdersViewModel by viewModel()
    private val eventLogger: EventLogger by inject()
    /**
     * The order on screen; null until showOrderTracking runs, and while it is null refreshStatus
     * sends no request, so minute ticks before the first order arrives do nothing.
     */
    private var currentOrderDetails: OrderDetails? = null
    /**
     * Built on the first showLoading(true) and reused for every later load of order details.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Non-null only between startMinuteUpdater and stopMinuteUpdater; stopMinuteUpdater tests it
     * so unregisterReceiver runs at most once per registration.
     */
    private var minuteUpdateReceiver: BroadcastReceiver? = null
    /**
     * Set by loadUserDetails each time the observed user changes.
     */
    private var currentUser: User ?= null

    override fun setupViews() {
        // The two extras are checked independently. If both are present, the parcel is shown first
        // and getOrderDetails then compares the id with it: a matching id only re-requests
        // tracking, while a different id fetches full details that replace the shown order when
        // they load.
        if (intent != null) {
            val orderDetails = intent.getParcelableExtra<OrderDetails>("order_details")
            if (orderDetails != null) {
                showOrderTracking(orderDetails)
            }
            // -1 is the default returned when the intent has no "order_id" extra, so it means "no
            // id given".
            val orderId = intent.getLongExtra("order_id", -1)
            if (orderId != -1L) {
                getOrderDetails(orderId)
            }
        }
        findViewById<ImageView>(R.id.imageViewDropDown).setOnClickListener {
            finish()
        }
        // Tracking results go to handleOrderTrackState. Order detail results go to
        // handleOrderState, which calls showOrderTracking and so triggers a tracking request of
        // its own.
        ordersViewModel.orderTrackLiveData.observe(
            this,
            EventObserver { orderState ->
                handleOrderTrackState(orderState)
            }
        )
        ordersViewModel.orderLiveData.observe(
            this,
            EventObserver { orderState ->
                handleOrderState(orderState)
            }
        )
        // Logs the first entry of EVENT_HISTORY_VALUES each time setupViews runs.
        eventLogger.logHistory(EventLogger.EVENT_HISTORY_VALUES[0])
        // A null user is ignored and leaves the banner as laid out; otherwise the fooder flag
        // chooses between the two banner images.
        userViewModel.userLiveData.observe(
            this
        ) { user ->
            if(user == null)
                return@observe
            loadUserDetails(user)
            if(user.fooder){
                findViewById<ImageView>(R.id.imageViewTrackingBanner).setImageResource(R.drawable.order_tracking_share_story_banner)
            }
            else
                findViewById<ImageView>(R.id.imageViewTrackingBanner).setImageResource(R.drawable.order_tracking_not_fooder_banner)
        }

        // The chat SDK is set up here with the application context; loadUserDetails and the chat
        // button later use the same Freshchat.getInstance(applicationContext).
        val freshchatConfig =
            FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY")
        freshchatConfig.domain = "msdk.freshchat.com"
        Freshchat.getInstance(applicationContext).init(freshchatConfig)

        val lottieAnimationViewReceived: LottieAnimationView? =
            findViewById(R.id.lottieAnimationViewReceived)
        val textViewOrderReceived: AppCompatTextView = findViewById(R.id.textViewOrderReceived)

        // All four steps start grey with their animations stopped, so none appears current until
        // the first tracking result reaches updateOrderTrackStatus.
        changeFilter(lottieAnimationViewReceived, textViewOrderReceived, R.color.grey)

        val lottieAnimationViewPreparing: LottieAnimationView? =
            findViewById(R.id.lottieAnimationViewPreparing)
        val textViewOrderPreparing: AppCompatTextView = findViewById(R.id.textViewOrderPreparing)

        changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing, R.color.grey)

        val lottieAnimationViewOutForDelivery: LottieAnimationView? =
            findViewById(R.id.lottieAnimationViewOutForDelivery)
        val textViewOrderOutForDelivery: AppCompatTextView =
            findViewById(R.id.textViewOrderOutForDelivery)

        changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery, R.color.grey)

        val lottieAnimationViewDelivered: LottieAnimationView? =
            findViewById(R.id.lottieAnimationViewDelivered)
        val textViewOrderDelivered: AppCompatTextView = findViewById(R.id.textViewOrderDelivered)

        changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered, R.color.grey)
    }

    /**
     * Guests are stored as currentUser but get no chat profile; for signed-in users the SDK's user
     * object is read, edited and written back.
     */
    private fun loadUserDetails(user: User) {
        currentUser = user
        if(!user.guest){
            val freshChatUser = Freshchat.getInstance(applicationContext).user
            // currentUser was assigned on the line above, so this block always runs and copies the
            // nickname.
            currentUser?.let { freshChatUser.firstName = it.nickname }
            // A missing phone number becomes an empty string before PhoneUtils splits it into a
            // country code and a national number.
            val phoneUtils = PhoneUtils(user.phoneNumber ?: "")
            freshChatUser.setPhone(phoneUtils.countryCode.toString(), phoneUtils.nationalNumber)
            // The edited user object is assigned back to the SDK instance so the name and phone
            // changes are applied.
            Freshchat.getInstance(applicationContext).user = freshChatUser
        }
    }

    /**
     * Opens FooderUserActivity with the register/login flag set, fades between screens and closes
     * this one, so back navigation does not return here.
     */
    private fun redirectToRegister() {
        val intent = Intent(this, FooderUserActivity::class.java)
        intent.putExtra("redirect_to_register_login_fooder", true)
        startActivity(intent, null)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Starts the ticker and refreshes at once, so a returning user does not wait up to a minute
     * for fresh status.
     */
    override fun onResume() {
        super.onResume()
        startMinuteUpdater()
        refreshStatus()
    }

    /**
     * Unregistering here means no ticks, and therefore no tracking requests, arrive while the
     * screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopMinuteUpdater()
    }

    private fun stopMinuteUpdater() {
        if (minuteUpdateReceiver != null) {
            unregisterReceiver(minuteUpdateReceiver)
            minuteUpdateReceiver = null
        }
    }

    /**
     * ACTION_TIME_TICK is broadcast by the system once a minute and only to receivers registered
     * in code, which is why this receiver is registered at runtime. Each call creates a new
     * receiver, and the onResume/onPause pairing keeps at most one registered.
     */
    private fun startMinuteUpdater() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)

        minuteUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refreshStatus()
            }
        }
        registerReceiver(minuteUpdateReceiver, intentFilter)
    }

    /**
     * Re-requests only tracking, not full details, for the stored order; the result arrives
     * through orderTrackLiveData.
     */
    private fun refreshStatus() {
        if (currentOrderDetails != null) {
            ordersViewModel.getOrderTracking(currentOrderDetails!!.id)
        }
    }

    /**
     * When the id matches the order already shown, its details are current and only tracking is
     * refreshed; any other id, or no stored order, loads full details first.
     */
    private fun getOrderDetails(orderId: Long) {
        if (currentOrderDetails?.id == orderId) {
            ordersViewModel.getOrderTracking(orderId)
        } else {
            ordersViewModel.getOrderDetails(orderId)
        }
    }

    /**
     * The order is stored before anything else so that refreshStatus and getOrderDetails see it,
     * then tracking is requested for its id.
     */
    private fun showOrderTracking(orderDetails: OrderDetails) {
        currentOrderDetails = orderDetails
        ordersViewModel.getOrderTracking(currentOrderDetails!!.id)

        val todayDate = DateTime.now()

        val message = when (orderDetails.type) {
            OrderType.DELIVERY -> {
                // The delivery window is createdAt plus the nearest branch's deliveryTimeFrom and
                // deliveryTimeTo minutes, with a missing branch or value counted as 0. Example:
                // created at 18:40 with from 30 and to 45 gives "07:10 PM" and "07:25 PM".
                val deliveryFrom =
                    orderDetails.createdAt!!.plusMinutes(
                        orderDetails.brand?.nearestBranch?.deliveryTimeFrom?.toInt() ?: 0
                    )
                val deliveryTo =
                    orderDetails.createdAt!!.plusMinutes(
                        orderDetails.brand?.nearestBranch?.deliveryTimeTo?.toInt() ?: 0
                    )
                // Only the day of month of the window's end is compared with today. If they
                // differ, a space, the date message and a full stop are appended; otherwise just a
                // full stop. Example: created 23:40 with to 45 ends at 00:25 the next day, so the
                // date is added.
                getString(
                    R.string.order_tracking_order_time_delivery_message,
                    deliveryFrom?.formatted("hh:mm aa"),
                    deliveryTo?.formatted("hh:mm aa")
                ) +
                "${
                    if (deliveryTo?.dayOfMonth != todayDate.dayOfMonth) " ${getString(
                        R.string.order_tracking_order_date_message,
                        deliveryTo?.formatted()
                    )}." else "."
                }"
            }
            OrderType.TAKEAWAY -> {
                // pickupTime is preferred and scheduledAt is the fallback. The same day-of-month
                // test as for delivery decides whether the date is appended.
                val pickUpReadyTime = orderDetails.pickupTime ?: orderDetails.scheduledAt
                getString(
                    R.string.order_tracking_order_date_takeaway_message,
                    pickUpReadyTime?.formatted("hh:mm aa")
                ) +
                "${
                    if (pickUpReadyTime?.dayOfMonth != todayDate.dayOfMonth) " ${getString(
                        R.string.order_tracking_order_date_message,
                        pickUpReadyTime?.formatted()
                    )}." else "."
                }"
            }
            // Without an order type the time message is left empty.
            null -> {
                ""
            }
        }
        findViewById<AppCompatTextView>(R.id.textViewTimeDateMessage).setText(message)
        // The number is taken from the first contact of the nearest branch only. It is used only
        // when that contact has a phone number, with "+" and the country code prepended when one
        // is present. Example: country code 44 and phone "123456" give "tel:+44123456".
        findViewById<MaterialButton>(R.id.buttonCall).setOnClickListener {
            var phoneNumber = ""
            if (orderDetails.brand?.nearestBranch?.contacts != null &&
                orderDetails.brand?.nearestBranch!!.contacts!!.isNotEmpty() &&
                orderDetails.brand?.nearestBranch!!.contacts!![0].phoneNumber != null
            ) {
                if (orderDetails.brand?.nearestBranch!!.contacts!![0].countryCode != null) {
                    phoneNumber =
                        "+${orderDetails.brand?.nearestBranch!!.contacts!![0].countryCode}"
                }
                phoneNumber += orderDetails.brand?.nearestBranch!!.contacts!![0].phoneNumber
            }

            if (phoneNumber.isNotEmpty()) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                val callIntent: Intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phoneNumber")
                }
                // Starting an intent that no app can handle would throw, so nothing happens when
                // no dialer app is installed.
                if (callIntent.resolveActivity(packageManager) != null) {
                    startActivity(callIntent)
                }
            }
        }

        // Asks the Google Maps app to navigate to the branch's lat,lng. The package is fixed, so
        // if that app is missing resolveActivity returns null and the tap does nothing.
        findViewById<MaterialButton>(R.id.buttonRestaurantLocation).setOnClickListener {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=${orderDetails.brand?.nearestBranch?.lat},${orderDetails.brand?.nearestBranch?.lng}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                setPackage("com.google.android.apps.maps")
            }
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            }
        }

        // Logs the first CTA selection value before opening the chat conversations.
        findViewById<MaterialButton>(R.id.buttonChat).setOnClickListener {
            eventLogger.logContactUs(
                "cta_selection",
                EventLogger.EVENT_CONTACT_US_PROPERTY_CTA_SELECTION_VALUES[0]
            )
            Freshchat.showConversations(applicationContext)
        }
    }

    /**
     * Tracking loads show only the small inline animation, so the screen stays usable during the
     * minute-by-minute refreshes. A loaded result is cast to OrderTrack.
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
                updateOrderTrackStatus(orderState.state.result as OrderTrack)
            }
            is AsyncState.Failed -> {
                showTrackLoading(false)
                handleError(orderState.state.failed, orderState.state.action)
            }
        }
    }

    /**
     * Order detail loads use the blocking progress dialog instead. A loaded result is cast to
     * OrderDetails and passed to showOrderTracking, which then starts a tracking load.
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
                showOrderTracking(orderState.state.result as OrderDetails)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(orderState.state.failed, orderState.state.action)
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the animation takes no space while hidden.
     */
    private fun showTrackLoading(shouldShow: Boolean) {
        findViewById<LottieAnimationView>(R.id.lottieAnimationViewLoading).visibility =
            if (shouldShow)
                View.VISIBLE
            else
                View.GONE
    }

    private fun showLoading(shouldShow: Boolean) {
        // The first loading request constructs the dialog and shows it. Later requests show the
        // same dialog again.
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            // Hiding before any dialog exists is a no-op because of the safe call.
            loadingDialog?.dismiss()
        }
    }

    /**
     * Two independent switches run in turn: the status sets the banner image, the status label and
     * its tint, and the colour of each step; the type sets the message, relabels the third step
     * and shows or hides the fourth. Steps already passed are accent and still, the current step
     * uses the default marker (accent, bold, playing), and later steps are grey.
     */
    private fun updateOrderTrackStatus(orderTrack: OrderTrack) {

        // Statuses not listed fall into the empty else branch and leave whatever the previous
        // result drew.
        when (orderTrack.status) {
            OrderStatus.ORDERED -> {
                findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_ordered)
                findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                    getString(
                        R.string.order_tracking_order_placed_message
                    )
                )
                // SRC_ATOP tints only the pixels the background drawable already paints, so its
                // shape is kept and only its colour changes.
                findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                    ContextCompat.getColor(this, R.color.orderTrackingPlacedOrder),
                    PorterDuff.Mode.SRC_ATOP
                )

                val lottieAnimationViewReceived: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewReceived)
                val textViewOrderReceived: AppCompatTextView =
                    findViewById(R.id.textViewOrderReceived)

                changeFilter(lottieAnimationViewReceived, textViewOrderReceived, R.color.grey)

                val lottieAnimationViewPreparing: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewPreparing)
                val textViewOrderPreparing: AppCompatTextView =
                    findViewById(R.id.textViewOrderPreparing)

                changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing, R.color.grey)

                val lottieAnimationViewOutForDelivery: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewOutForDelivery)
                val textViewOrderOutForDelivery: AppCompatTextView =
                    findViewById(R.id.textViewOrderOutForDelivery)

                changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery, R.color.grey)

                val lottieAnimationViewDelivered: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewDelivered)
                val textViewOrderDelivered: AppCompatTextView =
                    findViewById(R.id.textViewOrderDelivered)

                changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered, R.color.grey)
            }
            // Accepted makes the first step current; all others stay grey.
            OrderStatus.ACCEPTED -> {
                findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_received)
                findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                    getString(R.string.order_tracking_order_label_status_accepted)
                )
                findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                    ContextCompat.getColor(this, R.color.orderTrackingPlacedOrder),
                    PorterDuff.Mode.SRC_ATOP
                )

                val lottieAnimationViewReceived: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewReceived)
                val textViewOrderReceived: AppCompatTextView =
                    findViewById(R.id.textViewOrderReceived)

                changeFilter(lottieAnimationViewReceived, textViewOrderReceived)

                val lottieAnimationViewPreparing: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewPreparing)
                val textViewOrderPreparing: AppCompatTextView =
                    findViewById(R.id.textViewOrderPreparing)

                changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing, R.color.grey)

                val lottieAnimationViewOutForDelivery: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewOutForDelivery)
                val textViewOrderOutForDelivery: AppCompatTextView =
                    findViewById(R.id.textViewOrderOutForDelivery)

                changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery, R.color.grey)

                val lottieAnimationViewDelivered: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewDelivered)
                val textViewOrderDelivered: AppCompatTextView =
                    findViewById(R.id.textViewOrderDelivered)

                changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered, R.color.grey)
            }
            // Preparing marks the first step done and the second current.
            OrderStatus.PREPARING -> {
                findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                    getString(R.string.order_tracking_order_label_status_in_kitchen)
                )
                findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_preparing)
                findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                    ContextCompat.getColor(this, R.color.orderTrackingPreparing),
                    PorterDuff.Mode.SRC_ATOP
                )

                val lottieAnimationViewReceived: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewReceived)
                val textViewOrderReceived: AppCompatTextView =
                    findViewById(R.id.textViewOrderReceived)

                changeFilter(lottieAnimationViewReceived, textViewOrderReceived, R.color.colorAccent)

                val lottieAnimationViewPreparing: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewPreparing)
                val textViewOrderPreparing: AppCompatTextView =
                    findViewById(R.id.textViewOrderPreparing)

                changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing)

                val lottieAnimationViewOutForDelivery: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewOutForDelivery)
                val textViewOrderOutForDelivery: AppCompatTextView =
                    findViewById(R.id.textViewOrderOutForDelivery)

                changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery, R.color.grey)

                val lottieAnimationViewDelivered: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewDelivered)
                val textViewOrderDelivered: AppCompatTextView =
                    findViewById(R.id.textViewOrderDelivered)

                changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered, R.color.grey)
            }
            // Ready is the only status whose label, image and tint depend on the order type; in
            // both cases the third step becomes current.
            OrderStatus.READY -> {
                if (orderTrack.type == OrderType.DELIVERY) {
                    findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                        getString(R.string.order_tracking_order_label_status_ready_delivery)
                    )
                    findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_ready_delivery)
                    findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                        ContextCompat.getColor(this, R.color.orderTrackingReadyDelivery),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                else {
                    findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                        getString(R.string.order_tracking_order_label_status_ready_takeaway)
                    )
                    findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_ready_takeaway)
                    findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                        ContextCompat.getColor(this, R.color.orderTrackingReadyTakeaway),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }

                val lottieAnimationViewReceived: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewReceived)
                val textViewOrderReceived: AppCompatTextView =
                    findViewById(R.id.textViewOrderReceived)

                changeFilter(lottieAnimationViewReceived, textViewOrderReceived, R.color.colorAccent)

                val lottieAnimationViewPreparing: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewPreparing)
                val textViewOrderPreparing: AppCompatTextView =
                    findViewById(R.id.textViewOrderPreparing)

                changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing, R.color.colorAccent)

                val lottieAnimationViewOutForDelivery: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewOutForDelivery)
                val textViewOrderOutForDelivery: AppCompatTextView =
                    findViewById(R.id.textViewOrderOutForDelivery)

                changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery)

                val lottieAnimationViewDelivered: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewDelivered)
                val textViewOrderDelivered: AppCompatTextView =
                    findViewById(R.id.textViewOrderDelivered)

                changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered, R.color.grey)
            }
            // Delivered uses the same image for both types and makes the fourth step current with
            // every earlier step in accent.
            OrderStatus.DELIVERED -> {
                findViewById<ImageView>(R.id.imageViewStatus).setImageResource(R.drawable.order_tracking_delivered_delivery)
                findViewById<AppCompatTextView>(R.id.textViewStatus).setText(
                    getString(R.string.order_tracking_order_label_status_reached_destination)
                )
                findViewById<AppCompatTextView>(R.id.textViewStatus).background.setColorFilter(
                    ContextCompat.getColor(this, R.color.orderTrackingDelivered),
                    PorterDuff.Mode.SRC_ATOP
                )

                val lottieAnimationViewReceived: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewReceived)
                val textViewOrderReceived: AppCompatTextView =
                    findViewById(R.id.textViewOrderReceived)

                changeFilter(lottieAnimationViewReceived, textViewOrderReceived, R.color.colorAccent)

                val lottieAnimationViewPreparing: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewPreparing)
                val textViewOrderPreparing: AppCompatTextView =
                    findViewById(R.id.textViewOrderPreparing)

                changeFilter(lottieAnimationViewPreparing, textViewOrderPreparing, R.color.colorAccent)

                val lottieAnimationViewOutForDelivery: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewOutForDelivery)
                val textViewOrderOutForDelivery: AppCompatTextView =
                    findViewById(R.id.textViewOrderOutForDelivery)

                changeFilter(lottieAnimationViewOutForDelivery, textViewOrderOutForDelivery, R.color.colorAccent)

                val lottieAnimationViewDelivered: LottieAnimationView? =
                    findViewById(R.id.lottieAnimationViewDelivered)
                val textViewOrderDelivered: AppCompatTextView =
                    findViewById(R.id.textViewOrderDelivered)

                changeFilter(lottieAnimationViewDelivered, textViewOrderDelivered)
            }
            else -> {

            }
        }

        // Runs after the status switch, so the third step's label set here wins over any text the
        // status branch left on it.
        when (orderTrack.type) {
            // Takeaway turns the third step into "ready to pick up", hides the fourth step and its
            // divider, and shows the restaurant location button.
            OrderType.TAKEAWAY -> {
                findViewById<AppCompatTextView>(R.id.textViewMessage).setText(
                    getString(R.string.order_tracking_order_takeaway_message)
                )

                findViewById<AppCompatTextView>(R.id.textViewOrderOutForDelivery).setText(
                    getString(R.string.order_tracking_order_ready_to_pick_up)
                )

                findViewById<MaterialButton>(R.id.buttonRestaurantLocation).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.textViewOrderDelivered).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lottieAnimationViewDelivered).visibility = View.GONE
                findViewById<View>(R.id.viewDivider3).visibility = View.GONE
            }
            // Delivery restores the fourth step and its divider and hides the location button,
            // undoing any earlier takeaway layout.
            OrderType.DELIVERY -> {
                findViewById<AppCompatTextView>(R.id.textViewMessage).setText(
                    getString(R.string.order_tracking_order_delivery_message)
                )

                findViewById<AppCompatTextView>(R.id.textViewOrderOutForDelivery).setText(
                    getString(R.string.order_tracking_order_out_for_delivery)
                )

                findViewById<MaterialButton>(R.id.buttonRestaurantLocation).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.textViewOrderDelivered).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottieAnimationViewDelivered).visibility = View.VISIBLE
                findViewById<View>(R.id.viewDivider3).visibility = View.VISIBLE
            }
            // A null type leaves the message, the step labels and the visibility as they were.
            null -> {

            }
        }
    }

    // A colorInt of -1 marks the current step: accent color and a playing animation.
    private fun changeFilter(
        lottieAnimationView: LottieAnimationView?,
        textView: TextView,
        colorInt: Int = -1
    ) {
        // colorInt is a colour resource id passed to ContextCompat.getColor, and -1 is only a
        // marker. The "**" key path matches every layer, so the whole animation is tinted: grey
        // for grey, accent for -1.
        lottieAnimationView?.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER
        ) {
            PorterDuffColorFilter(
                ContextCompat.getColor(
                    this,
                    if (colorInt == -1)
                        R.color.colorAccent
                    else
                        colorInt
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
        // Rewinds to the first frame before playing or cancelling, so stopped steps rest on frame
        // 0 and the current step restarts from the beginning on each refresh.
        lottieAnimationView?.setFrame(0)

        if (colorInt == -1) {
            // The appearance is applied before the colour because a text appearance can set its
            // own text colour, and the explicit setTextColor afterwards must win.
            TextViewCompat.setTextAppearance(textView, R.style.NormalTextAppearanceSemiBold)
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            lottieAnimationView?.playAnimation()
        } else {
            TextViewCompat.setTextAppearance(textView, R.style.NormalTextAppearance)
            textView.setTextColor(ContextCompat.getColor(this, colorInt))
            lottieAnimationView?.cancelAnimation()
        }
    }
}
