/*
 * Serves as an abstract base screen that locks portrait, applies the app language, and checks the
 * user's guest status before handing view setup to the `setupViews` hook. It offers shared
 * toolbar, status bar, toast and error-dialog helpers. It also holds a guest-registration round
 * trip: `requireProfileUpdate` stores a pending action and opens `GuestUserActivity` for a result,
 * and `onActivityResult` runs that action once the result is OK. The injected
 * `orderTrackingWidget` intercepts back presses while open and receives newly placed orders.
 */
package com.midarex.foodak2020.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.address.AddAddressActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.ui.order.tracking.OrderTrackingWidget
import com.midarex.foodak2020.ui.order.tracking.OrdersTrackActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.user.guest.GuestUserActivity
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.viewmodels.UserViewModel
import es.dmoral.toasty.Toasty
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * `layout` goes to the `AppCompatActivity` constructor, which inflates it during `super.onCreate`.
 * `enableAnimation` only controls the fade applied in `finish`.
 */
abstract class BaseActivity(
    layout: Int,
    private val setUpUser: Boolean = false,
    private val enableAnimation: Boolean = true
) : AppCompatActivity(layout) {
    protected val userViewModel: UserViewModel by viewModel()
    /**
     * Injected lazily with this activity as its parameter. Code here checks `isInitialized()`
     * before relying on it, and falls back to starting `OrdersTrackActivity` when it is not
     * initialized.
     */
    val orderTrackingWidget: OrderTrackingWidget by inject { parametersOf(this) }
    private val eventLogger: EventLogger by inject()
    /**
     * Set by `requireProfileUpdate` for guests, then invoked and cleared only on an OK
     * registration result, so it runs at most once per request.
     */
    private var currentAction: (() -> Unit)? = null
    private var sourceForRegister: String? = null

    override fun onResume() {
        ResourceProvider(this).setLanguage()
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The language is applied before `super.onCreate`, so strings resolved while the
        // constructor layout is inflated already use it.
        ResourceProvider(this).setLanguage()
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The guest status is checked before `setupViews`, so subclasses can set up views knowing
        // that check has already started.
        userViewModel.checkUserGuestStatus()
        setupViews()
    }

    protected abstract fun setupViews()

    protected fun setTranslucentStatusBar() {
        // On API 21 to 29 the deprecated `systemUiVisibility` flags lay the content under a
        // transparent status bar and request dark status bar icons. API 30 and above only gets a
        // transparent bar with `fitsSystemWindows`, and below 21 nothing changes.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.Q) {
            window.statusBarColor = Color.TRANSPARENT
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.fitsSystemWindows = true
        }
    }

    fun setToolbar(toolbar: Toolbar, enableBackButton: Boolean = false) {
        setSupportActionBar(toolbar)
        // The title is blanked and hidden, so the toolbar never shows the activity label.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (enableBackButton) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun finish() {
        super.finish()
        // The transition override is applied after `super.finish()`, so it replaces the default
        // exit animation for this close.
        if (enableAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onBackPressed() {
        // While the tracking widget is initialized and not closed, back calls
        // `openBottomSheet(false)` instead of leaving the screen.
        if (orderTrackingWidget.isInitialized() && !orderTrackingWidget.isClosed()) {
            orderTrackingWidget.openBottomSheet(false)
        } else {
            super.onBackPressed()
        }
    }

    fun showAuthenticationErrorDialog() {
        // The observers are detached before the user data is cleared, so this screen does not
        // react to the emptied data. After clearing, `finishAffinity` drops the task's activities
        // and the app restarts at `SplashActivity`.
        MessageDialog(
            this,
            getString(R.string.unauthenticated_dialog_title),
            getString(R.string.unauthenticated_dialog_message),
            action = {
                userViewModel.userLiveData.removeObservers(this)
                userViewModel.currentLocationLiveData.removeObservers(this)
                userViewModel.clearUserData {
                    finishAffinity()
                    val intent = Intent(this, SplashActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        )
    }

    fun showErrorMessages(message: String) {
        Toasty.error(applicationContext, message, Toast.LENGTH_SHORT, true)
            .show()
    }

    /**
     * The branches are checked in order, and an unauthorized match wins. For example, if
     * `showDialog` is true but the message equals the localized unauthorized string, only the
     * authentication dialog appears and `action` is never attached.
     */
    fun handleError(throwable: Throwable, action: (() -> Unit)? = null, showDialog: Boolean = false) {
        when {
            // This compares against a localized string, so the match depends on the error message
            // using the same resource text.
            throwable.message == getString(R.string.general_error_unauthorized) -> {
                showAuthenticationErrorDialog()
            }
            showDialog -> {
                MessageDialog(
                    this,
                    message = throwable.message,
                    confirmButtonText = getString(R.string.action_retry),
                    enableCancel = true,
                    action = action
                )
            }
            else -> {
                showError(throwable)
            }
        }
    }

    fun showError(throwable: Throwable) {
        // A null message falls back to the generic unknown-error text.
        showErrorMessages(throwable.message ?: getString(R.string.general_error_unknown))
    }

    fun showSuccessMessages(message: String) {
        Toasty.success(applicationContext, message, Toast.LENGTH_SHORT, true)
            .show()
    }

    /**
     * Non-guests run `action` immediately. For guests, a second call before the result returns
     * overwrites the earlier stored action and source.
     */
    protected fun requireProfileUpdate(source: String, action: (() -> Unit)? = null) {
        if (userViewModel.isUserGuest) {
            currentAction = action
            sourceForRegister = source
            val intent = Intent(this, GuestUserActivity::class.java)
            intent.putExtra(GuestUserActivity.REQUEST_CODE, GuestUserActivity.REGISTER_PROFILE_CODE)
            startActivityForResult(intent, GuestUserActivity.REGISTER_PROFILE_CODE, null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            action?.invoke()
        }
    }

    // Request codes: 20 picked address, 21 guest registration, 22 profile update, 23 placed order
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GuestUserActivity.REGISTER_PROFILE_CODE && resultCode == Activity.RESULT_OK) {
            showSuccessMessages(getString(R.string.personal_details_message_register_success))
            // The register event is logged only when a source was stored by
            // `requireProfileUpdate`.
            sourceForRegister?.let { eventLogger.logRegister("register_source", it) }
            // What the guest asked for before completing the profile, run once.
            currentAction?.invoke()
            currentAction = null
        } else if (requestCode == GuestUserActivity.UPDATE_PROFILE_CODE && resultCode == Activity.RESULT_OK) {
            showSuccessMessages(getString(R.string.personal_details_message_update_success))
        } else if (requestCode == SetLocationActivity.SET_LOCATION_ACTIVITY && resultCode == Activity.RESULT_OK && data != null && this !is AddAddressActivity) {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra("name", data.getStringExtra("name"))
            intent.putExtra("lat", data.getDoubleExtra("lat", 0.0))
            intent.putExtra("lng", data.getDoubleExtra("lng", 0.0))
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else if (requestCode == CartActivity.CART_ACTIVITY && resultCode == Activity.RESULT_OK) {
            showSuccessMessages(getString(R.string.cart_message_order_success))
            // The `order_details` and `order_id` extras are handled independently, so if both are
            // present the widget or tracking screen is reached twice.
            data?.getParcelableExtra<OrderDetails>("order_details")?.let {
                if (orderTrackingWidget.isInitialized())
                    orderTrackingWidget.showOrderTracking(it)
                else {
                    val intent = Intent(this, OrdersTrackActivity::class.java)
                    intent.putExtra("order_details", it)
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            // When `data` is non-null, `getLongExtra` always yields a value: -1 means the id is
            // absent, and that case is skipped by the check below.
            data?.getLongExtra("order_id", -1)?.let {
                if (it != -1L)
                    if (orderTrackingWidget.isInitialized())
                        orderTrackingWidget.getOrderDetails(it)
                    else {
                        val intent = Intent(this, OrdersTrackActivity::class.java)
                        intent.putExtra("order_id", it)
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
            }
        }
    }

}
