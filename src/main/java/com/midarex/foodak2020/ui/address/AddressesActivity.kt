/*
 * Shows the user's saved addresses, reloads them on every resume and on pull-to-refresh, and, when
 * the screen was started for a result, lets the user pick one. AddressViewModel supplies the list,
 * the current location and the list load state; CartViewModel supplies the branch check for a
 * picked address. A pick goes to checkForNewBranch, whose state events reach
 * handleCheckNewLocationState, which runs continueAction directly, after a dialog, or not at all.
 * The block given to checkForNewBranch stores the address as selected, returns it under ADDRESS
 * and finishes.
 */
package com.midarex.foodak2020.ui.address

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddressesActivity : BaseActivity(R.layout.activity_list, true) {

    companion object {
        /**
         * Extra key for the address returned to the caller; the edit intent passes the same
         * literal key to AddAddressActivity.
         */
        const val ADDRESS = "address"
        const val BRAND_ID = "brand_id"
        const val ADDRESSES_CODE = 31
    }

    private val addressViewModel: AddressViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()

    /**
     * Lazy so findViewById runs only on first use, after the layout passed to BaseActivity is in
     * place, not at construction.
     */
    private val emptyStateHandler: EmptyStateHandler by lazy {
        EmptyStateHandler(
            R.string.empty_state_message_address,
            R.drawable.ic_empty_address,
            findViewById(R.id.textViewEmptyState)
        )
    }

    /**
     * Built with the activity, so row taps and edit taps go to the bound methods below.
     */
    private val addressesListAdapter =
        AddressesListAdapter(this::onItemSelected, this::onRowItemEditClicked)

    /**
     * Null until the first Loading state of a branch check; after that the same instance is
     * reused.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Lazy for the same reason as emptyStateHandler: the shimmer view must already exist.
     */
    private val listLoaderHandler: ListLoaderHandler by lazy {
        ListLoaderHandler(arrayListOf(findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)))
    }

    override fun setupViews() {
        setToolbar(findViewById(R.id.toolbar), true)

        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.home_menu_address_book_title)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        // A pull only triggers a reload; the spinner is stopped in showLoadingList when the state
        // leaves Loading.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            addressViewModel.getAddresses()
        }

        findViewById<LinearLayout>(R.id.linearLayoutAddressLoading).visibility = View.VISIBLE


        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // The list observer is attached here, so the adapter receives every new list for as
            // long as the activity lives.
            adapter = addressesListAdapter.also {
                addressViewModel.addressesLiveData.observe(
                    this@AddressesActivity,
                    Observer(it::submitList)
                )
            }
        }

        addressViewModel.currentLocationLiveData.observe(
            this,
            {
                // Highlights the row of the current location's address; a null location or address
                // passes null.
                addressesListAdapter.setSelectedAddress(it?.address)
            })

        addressViewModel.addressesStateLiveData.observe(
            this,
            EventObserver(this::handleAddressesState)
        )

        cartViewModel.checkNewLocationLiveData.observe(
            this,
            EventObserver(this::handleCheckNewLocationState)
        )

        // Rows are selectable only when the screen was started for a result (callingActivity is
        // non-null); plain navigation just lists them.
        addressesListAdapter.enableSelecting(callingActivity != null)
    }

    fun onItemSelected(address: Address) {
        // The extra defaults to -1L, which stands for no brand and becomes null; any other value
        // is passed on.
        var brandId = if (intent.getLongExtra(BRAND_ID, -1L) == -1L) null
        else intent.getLongExtra(BRAND_ID, -1L)
        // Taps are ignored unless a caller is waiting for a result.
        if (callingActivity != null)
            // Missing coordinates are sent as 0.0.
            cartViewModel.checkForNewBranch(address.lat ?: 0.0, address.lng ?: 0.0, brandId) {

                addressViewModel.setSelectedAddress(address) {
                    setResult(RESULT_OK, Intent().putExtra(ADDRESS, address))
                    finish()
                }
            }
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so changes made in the add or edit screens show when the user
        // comes back.
        addressViewModel.getAddresses()
    }

    private fun loadingCheckLocation(shouldShow: Boolean) {
        when {
            // On the first Loading event only the dialog is constructed and show is not called
            // here; later Loading events call show on the kept instance.
            shouldShow && loadingDialog == null -> {
                loadingDialog = ProgressDialog(this)
            }
            shouldShow -> {
                loadingDialog?.show()
            }
            else -> {
                loadingDialog?.dismiss()
            }
        }
    }

    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {

        val state = checkNewLocationState.state


        when (state) {
            is AsyncState.Loading -> loadingCheckLocation(true)
            is AsyncState.Loaded -> {
                loadingCheckLocation(false)

                // Inside the delivery zone the selection continues at once, with no dialog.
                if (state.result.isDeliveryZone)
                    checkNewLocationState.continueAction?.invoke()
                else
                    when (state.result.type) {
                        // Outside the zone but takeaway is possible: an info dialog is shown and
                        // confirming continues the selection.
                        OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> {
                            MessageDialog(this,
                                    message = getString(R.string.change_address_message_takeaway),
                                    action = { checkNewLocationState.continueAction?.invoke() }
                                )
                        }
                        // Outside the zone with delivery only, no type or an unknown type: the
                        // dialog can be cancelled, which leaves the selection unchanged, and
                        // confirming clears the cart before continuing.
                        OrderType.NONE, OrderType.DELIVERY, null -> {

                            MessageDialog(this,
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
            }
            is AsyncState.Failed -> {
                loadingCheckLocation(false)
                // Retry runs the action carried by the failed state; cancelling just closes the
                // dialog.
                MessageDialog(this,
                    message = state.failed.message,
                    confirmButtonText = getString(R.string.action_retry),
                    enableCancel = true,
                    action = { state.action?.invoke() }
                )
            }
        }
    }

    private fun handleAddressesState(addressesState: AddressesState) {
        val state = addressesState.state


        when (state) {
            is AsyncState.Init -> {
                showLoadingList(false)
                emptyStateHandler.showEmptyList(false)
            }
            is AsyncState.Loading -> {
                showLoadingList(true)
                emptyStateHandler.showEmptyList(false)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)

                // The loaded result itself is passed to the empty-state handler to decide whether
                // the empty message shows.
                emptyStateHandler.showEmptyList(state.result)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)

                // After a failure the empty/error view shows only if the adapter has no rows, so
                // an earlier list stays visible.
                emptyStateHandler.showEmptyList(addressesListAdapter.itemCount == 0, state.failed)

                handleError(state.failed)
            }
        }
    }

    fun onRowItemEditClicked(address: Address) {
        startActivity(
            Intent(
                this,
                AddAddressActivity::class.java
            ).also { it.putExtra("address", address) })
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun showLoadingList(shouldShow: Boolean) {

        // Shimmer shows only for a first load: loading, no pull-to-refresh running and no rows.
        // With three rows already shown, a reload shows no shimmer.
        listLoaderHandler.showLoading(
            shouldShow
                    && !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
                    && addressesListAdapter.itemCount == 0
        )

        // Ends the pull-to-refresh spinner once loading stops, for Init, Loaded and Failed alike.
        if (!shouldShow && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }


    /**
     * add menu
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                redirectToAddNewAddressActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun redirectToAddNewAddressActivity() {
        // Navigation happens inside the block given to requireProfileUpdate, which is also given
        // an event-logger register-source value.
        requireProfileUpdate(EventLogger.EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES[2]) {
            val intent = Intent(this, SetLocationActivity::class.java)
            // Adding starts at SetLocationActivity, started for a result with its own request
            // code; the new address appears through the reload in onResume.
            startActivityForResult(intent, SetLocationActivity.SET_LOCATION_ACTIVITY)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

}
