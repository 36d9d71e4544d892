/*
 * Shows a bottom sheet with up to three saved addresses and buttons to add an address, set a
 * location on the map, or view all addresses. The address list, the current selection and the list
 * loading state come from AddressViewModel live data. Tapping a row calls
 * CartViewModel.checkForNewBranch, and the result comes back as a one-shot event in
 * handleCheckNewLocationState. That handler checks the delivery-zone flag and the order type, then
 * either continues at once, shows a takeaway notice, or asks the user to clear the cart. The
 * continue action stores the chosen address and dismisses the sheet.
 */
package com.midarex.foodak2020.ui.home

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressViewModel
import com.midarex.foodak2020.ui.address.AddressesState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.fragment_select_location.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Each callback is optional: when one is null, its button only logs the event and dismisses the
 * sheet.
 */
class AddressesDialog(
    private val addNewAddressAction: (() -> Unit)? = null,
    private val setLocationOnMapAction: (() -> Unit)? = null,
    private val viewAllAddresses: (() -> Unit)? = null
) : BottomSheetDialogFragment() {

    private val addressViewModel by viewModel<AddressViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()
    private val eventLogger by inject<EventLogger>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    /**
     * Cleared after the first list emission, so an empty list triggers a fetch only once and not
     * on every later empty emission.
     */
    private var firstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so only the inflated layout draws one; this pairs with
        // TransparentDialogStyle set in onCreate.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_select_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AddressesListAdapter(this::onRowItemSelected)
        recyclerViewLocations.adapter = adapter
        addressViewModel.addressesLiveData.observe(this, Observer { list ->
            // Only the first three addresses are listed; the rest are reachable through "view all"
            showEmptyList(list.size > 3)
            // Despite its name, showEmptyList above toggles the view-all button. With 5 addresses,
            // the button is shown and subList(0, 3) keeps rows 0 to 2; with 3 addresses, the
            // button is hidden and all 3 are listed. filterNotNull runs after slicing, so a null
            // among the first three leaves fewer than three rows.
            adapter.setList((if (list.size > 3) list.subList(0, 3) else list).filterNotNull())
            // The fetch happens only if the very first emission is empty. A list that becomes
            // empty later does not request addresses again.
            if (list.isEmpty() && firstLoad) {
                addressViewModel.getAddresses()
            }
            firstLoad = false
        })
        // Marks the row matching the current location's address; a null location passes null to
        // the adapter.
        addressViewModel.currentLocationLiveData.observe(this, Observer { address ->
            adapter.setSelectedAddress(address?.address)
        })
        addressViewModel.addressesStateLiveData.observe(
            this,
            EventObserver(this::handleAddressesState)
        )
        cartViewModel.checkNewLocationLiveData.observe(
            this,
            EventObserver(this::handleCheckNewLocationState)
        )
        setupViews()
    }

    private fun onRowItemSelected(address: Address) {
        eventLogger.logLocationDrawer(address.nickname.orEmpty())
        // A missing latitude or longitude is sent as 0.0. The continueAction comes back inside
        // CheckNewLocationState and runs only when handleCheckNewLocationState accepts the
        // location or the user confirms a dialog; the sheet closes in setSelectedAddress's
        // callback.
        cartViewModel.checkForNewBranch(
            lat = address.lat ?: 0.0,
            lng = address.lng ?: 0.0,
            continueAction = {
                addressViewModel.setSelectedAddress(address) { dismiss() }
            }
        )
    }

    private var loadingDialog: ProgressDialog? = null
    /**
     * A true call creates the dialog only if none exists. Every other call, including a true call
     * while one already exists, dismisses the dialog and sets it to null.
     */
    private fun loadingCheckLocation(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(requireContext())
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {
        val state = checkNewLocationState.state
        when (state) {
            AsyncState.Init -> {

            }
            AsyncState.Loading -> {
                loadingCheckLocation(true)
            }
            is AsyncState.Loaded -> {
                loadingCheckLocation(false)
                // Inside the delivery zone, the selection continues without any prompt. Outside
                // it, TAKEAWAY and DELIVERY_AND_TAKEAWAY show a notice and then continue with the
                // cart kept. DELIVERY, NONE and null reach the clear-cart confirmation below.
                if (!state.result.isDeliveryZone) {
                    when (state.result.type) {
                        OrderType.DELIVERY -> {
                            // Falls through to the clear cart dialog below
                        }
                        OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> {
                            MessageDialog(
                                context = requireContext(),
                                message = getString(R.string.change_address_message_takeaway),
                                action = {
                                    checkNewLocationState.continueAction?.invoke()
                                }
                            )
                            // Returning here keeps the clear-cart dialog below from also showing.
                            return
                        }
                        null, OrderType.NONE -> {

                        }
                    }
                    // The cart is cleared only when the user confirms; the address change then
                    // continues.
                    MessageDialog(
                        context = requireContext(),
                        message = getString(R.string.change_address_message_clear_cart),
                        confirmButtonText = getString(R.string.cart_button_clear_cart),
                        enableCancel = true,
                        action = {
                            cartViewModel.clearCart()
                            checkNewLocationState.continueAction?.invoke()
                        }
                    )
                } else {
                    checkNewLocationState.continueAction?.invoke()
                }
            }
            is AsyncState.Failed -> {
                loadingCheckLocation(false)
                // The failure message offers a retry button that invokes the failed state's
                // action, if any.
                MessageDialog(
                    context = requireContext(),
                    message = state.failed.message,
                    confirmButtonText = getString(R.string.action_retry),
                    enableCancel = true,
                    action = { state.action?.invoke() }
                )
            }
        }
    }

    private fun handleAddressesState(addressesState: AddressesState) {
        when (addressesState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
                showEmptyList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
                showEmptyList(false)
            }
            is AsyncState.Loaded -> {
                // Loaded only hides the progress bar. The view-all button is left to the list
                // observer, which knows the list size.
                showLoadingList(false)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                showEmptyList(false)
                (activity as? BaseActivity)?.handleError(
                    addressesState.state.failed,
                    addressesState.state.action
                )
            }
        }
    }

    private fun showEmptyList(shouldShow: Boolean) {
        buttonViewAllAddress.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun showLoadingList(shouldShow: Boolean) {
        progressBar.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }


    private fun setupViews() {
        buttonAddNewAddress.setOnClickListener {
            // The logged value indexes EVENT_LOCATION_DRAWER_VALUES: 2 for add new, 1 for map, 0
            // for view all. A row tap logs the address nickname instead.
            eventLogger.logLocationDrawer(EventLogger.EVENT_LOCATION_DRAWER_VALUES[2])
            addNewAddressAction?.invoke()
            dismiss()
        }
        buttonSetLocationOnMap.setOnClickListener {
            eventLogger.logLocationDrawer(EventLogger.EVENT_LOCATION_DRAWER_VALUES[1])
            setLocationOnMapAction?.invoke()
            dismiss()
        }
        buttonViewAllAddress.setOnClickListener {
            eventLogger.logLocationDrawer(EventLogger.EVENT_LOCATION_DRAWER_VALUES[0])
            viewAllAddresses?.invoke()
            dismiss()
        }
        imageViewClose.setOnClickListener { dismiss() }
    }
}
