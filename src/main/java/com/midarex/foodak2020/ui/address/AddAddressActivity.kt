/*
 * Lets the user add a new saved address or edit an existing one, with a Google map preview of the
 * chosen point. In edit mode the form and coordinates come from an Address parcel; in add mode
 * only latitude, longitude and a name come from plain intent extras, and the user can re-pick the
 * point through SetLocationActivity. The type spinner decides which input layouts are shown and
 * clears several of the fields it hides, and validation checks only the layouts that are visible.
 * Done builds an AddEditAddressRequestBody for AddressViewModel; the result either finishes the
 * screen or starts a CartViewModel branch check, which may ask to clear the cart before the saved
 * address becomes the selected one. setUpSpinner must run before loadLocationDetails because the
 * prefill reads the adapter's idList.
 */
package com.midarex.foodak2020.ui.address

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.ui.location.SpinnerAdapter
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.liveevent.EventObserver

import kotlinx.android.synthetic.main.activity_add_address.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class AddAddressActivity : BaseActivity(R.layout.activity_add_address),
    OnMapReadyCallback {

    /**
     * ADDRESS is the intent extra key for the address being edited; the four private ids are what
     * spinner positions map to, and one of them is sent as the request body's type.
     */
    companion object {
        const val ADDRESS = "address"
        private const val OFFICE = "office"
        private const val APARTMENT = "apartment"
        private const val VILLA = "villa"
        private const val HOUSE = "town_house"
    }

    /**
     * Assigned only in onMapReady; loadLocationOnMap dereferences it, so it needs the map callback
     * to have run first.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var spinnerArrayAdapter: SpinnerAdapter
    private val addressViewModel by viewModel<AddressViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()
    private var loadingDialog: ProgressDialog? = null
    /**
     * The point that is saved and shown on the map; 0.0 doubles as "no location yet" in
     * openSetLocationActivity.
     */
    private var currentLat = 0.0
    private var currentLng = 0.0
    /**
     * Mirrors the address the view model currently has selected, so that onOptionsItemSelected can
     * refuse to delete it.
     */
    private var currentSelectedAddress: Address? = null

    /**
     * Re-read from the intent on every access; non-null means edit mode (delete menu, id passed on
     * save), null means a new address.
     */
    private val currentAddress: Address?
        get() = intent.getParcelableExtra(ADDRESS)

    override fun setupViews() {
        setToolbar(toolbar, true)
        textViewToolbarTitle.setText(R.string.address_details_title)
        // The spinner's adapter must exist before loadLocationDetails looks up the saved type in
        // its idList.
        setUpSpinner()
        loadLocationDetails()


        // The map is delivered later through onMapReady, which is the first point at which the
        // camera can be moved.
        val mapFragment = (supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment)
        mapFragment.getMapAsync(this)

        buttonAdjustMap.setOnClickListener {
            openSetLocationActivity()
        }

        addressViewModel.addressStateLiveData.observe(this, EventObserver {
            handleAddressState(it)
        })

        cartViewModel.checkNewLocationLiveData.observe(this, EventObserver {
            handleCheckNewLocationState(it)
        })

        // A null value clears currentSelectedAddress, so in that case the delete guard compares
        // against a null id.
        addressViewModel.currentLocationLiveData.observe(this) {
            currentSelectedAddress = it?.address
        }

        buttonDone.setOnClickListener {
            // Nothing is sent unless every visible required field is filled; the error messages
            // stay on their layouts until the next tap.
            if (noErrorMessagesShown()) {
                // type is the id the adapter maps the current spinner position to; fields the
                // spinner cleared go out as empty strings, because getText trims and returns blank
                // text as "".
                val body = AddEditAddressRequestBody(
                    nickname = getAddressName(),
                    lat = currentLat,
                    lng = currentLng,
                    type = spinnerArrayAdapter.getSelectedId(spinnerType.selectedItemPosition),
                    street = getStreetNumber(),
                    building = getBuilding(),
                    floor = getFloor(),
                    officeName = getOfficeName(),
                    apartment = getApartmentNumber(),
                    compound = getCompound(),
                    house = getHouse(),
                    instruction = getSpecialInstruction(),
                    locationName = textViewAddress.text.toString(),
                    zoneNumber = getZoneNumber()
                )
                // currentAddress?.id is null when adding, so the same call serves both adding and
                // editing.
                addressViewModel.addOrEditAddress(
                    body,
                    currentAddress?.id
                )
            }
        }
    }

    /**
     * Handles the branch check started after a save. If the point is inside a delivery zone, the
     * continuation runs straight away; otherwise the dialog depends on the cart's order type.
     */
    private fun handleCheckNewLocationState(
        checkNewLocationState: CheckNewLocationState
    ) {
        when (val state = checkNewLocationState.state) {
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                state.result.run {
                    if (!isDeliveryZone) {
                        when (type) {
                            // Both this case and DELIVERY confirm by clearing the cart and then
                            // continuing; cancelling finishes the screen without running the
                            // continuation.
                            null, OrderType.NONE -> MessageDialog(
                                context = this@AddAddressActivity,
                                message = getString(R.string.change_address_message_clear_cart),
                                confirmButtonText = getString(R.string.cart_button_clear_cart),
                                enableCancel = true,
                                cancelAction = { finish() },
                                action = {
                                    cartViewModel.clearCart()
                                    checkNewLocationState.continueAction?.invoke()
                                }
                            )
                            OrderType.DELIVERY -> MessageDialog(
                                context = this@AddAddressActivity,
                                message = getString(R.string.change_address_message_clear_cart),
                                confirmButtonText = getString(R.string.cart_button_clear_cart),
                                enableCancel = true,
                                cancelAction = { finish() },
                                action = {
                                    cartViewModel.clearCart()
                                    checkNewLocationState.continueAction?.invoke()
                                }
                            )
                            // For takeaway carts the user is only informed: confirming continues
                            // and the cart is kept.
                            OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> MessageDialog(
                                context = this@AddAddressActivity,
                                message = getString(R.string.change_address_message_takeaway),
                                action = {
                                    checkNewLocationState.continueAction?.invoke()
                                })
                        }
                    } else {
                        checkNewLocationState.continueAction?.invoke()
                    }
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                MessageDialog(
                    context = this@AddAddressActivity,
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
     * Reacts to the save result. When saveAddressInHeader is set, the saved coordinates go to a
     * branch check first, and the address is made the selected one before the screen closes;
     * otherwise the screen closes at once.
     */
    private fun handleAddressState(addressState: AddressState) {
        when (val state = addressState.state) {
            is AsyncState.Init -> {
                showLoading(false)
            }
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                if (addressState.saveAddressInHeader) {

                    // Missing coordinates on the result fall back to 0.0 for the check.
                    cartViewModel.checkForNewBranch(
                        state.result.lat ?: 0.0,
                        state.result.lng ?: 0.0
                    ) {
                        addressViewModel.setSelectedAddress(
                            state.result
                        ) {
                            finish()
                        }
                    }
                } else {
                    finish()
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                // Errors are handed to BaseActivity.handleError rather than shown here.
                handleError(state.failed)
            }
        }
    }

    /**
     * The dialog is created on the first show request and reused by later ones; a hide request
     * before any show does nothing because the dialog is still null.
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

    /**
     * Runs every check instead of stopping at the first, so all empty fields are flagged together.
     * Nickname, zone number and street are always required; building, floor, office name,
     * apartment number and house are required only while their layout is visible. For example,
     * with VILLA selected the floor layout is gone, so an empty floor passes. Returns true when no
     * check failed.
     */
    private fun noErrorMessagesShown(): Boolean {
        var isError = false
        if (getAddressName().isBlank()) {
            textInputLayoutAddressName.error =
                getString(R.string.address_details_err_empty, editTextAddressName.hint)
            isError = true
        } else {
            textInputLayoutAddressName.error = null
            isError = false
        }
        if (getZoneNumber().isBlank()) {
            textInputLayoutZoneNumber.error =
                getString(R.string.address_details_err_empty, editTextZoneNumber.hint)
            isError = true
        } else {
            textInputLayoutZoneNumber.error = null
        }
        if (getStreetNumber().isBlank()) {
            textInputLayoutStreetNumber.error =
                getString(R.string.address_details_err_empty, editTextStreetNumber.hint)
            isError = true
        } else {
            textInputLayoutStreetNumber.error = null
        }
        if (textInputLayoutBuilding.visibility == View.VISIBLE && getBuilding().isBlank()) {
            textInputLayoutBuilding.error =
                getString(R.string.address_details_err_empty, editTextBuilding.hint)
            isError = true
        } else {
            textInputLayoutBuilding.error = null
        }
        if (textInputLayoutFloor.visibility == View.VISIBLE && getFloor().isBlank()) {
            textInputLayoutFloor.error =
                getString(R.string.address_details_err_empty, editTextFloor.hint)
            isError = true
        } else {
            textInputLayoutFloor.error = null
        }
        if (textInputLayoutOfficeName.visibility == View.VISIBLE && getOfficeName().isBlank()) {
            textInputLayoutOfficeName.error =
                getString(R.string.address_details_err_empty, editTextOfficeName.hint)
            isError = true
        } else {
            textInputLayoutOfficeName.error = null
        }
        if (textInputLayoutApartmentNumber.visibility == View.VISIBLE && getApartmentNumber().isBlank()) {
            textInputLayoutApartmentNumber.error =
                getString(R.string.address_details_err_empty, editTextApartmentNumber.hint)
            isError = true
        } else {
            textInputLayoutApartmentNumber.error = null
        }
        if (textInputLayoutHouse.visibility == View.VISIBLE && getHouse().isBlank()) {
            textInputLayoutHouse.error =
                getString(R.string.address_details_err_empty, editTextHouse.hint)
            isError = true
        } else {
            textInputLayoutHouse.error = null
        }
        return !isError
    }

    private fun getAddressName(): String {
        return getText(editTextAddressName)
    }

    private fun getStreetNumber(): String {
        return getText(editTextStreetNumber)
    }

    private fun getBuilding(): String {
        return getText(editTextBuilding)
    }

    private fun getFloor(): String {
        return getText(editTextFloor)
    }

    private fun getOfficeName(): String {
        return getText(editTextOfficeName)
    }

    private fun getApartmentNumber(): String {
        return getText(editTextApartmentNumber)
    }

    private fun getCompound(): String {
        return getText(editTextCompound)
    }

    private fun getHouse(): String {
        return getText(editTextHouse)
    }

    private fun getSpecialInstruction(): String {
        return getText(editTextSpecialInstruction)
    }

    private fun getZoneNumber(): String {
        return getText(editTextZoneNumber)
    }

    /**
     * Checks the EditText's own visibility, not that of its surrounding TextInputLayout; a visible
     * field containing "  12 " yields "12".
     */
    private fun getText(editText: EditText): String {
        return if (editText.visibility == View.VISIBLE) editText.text.toString().trim() else ""
    }

    /**
     * Only a RESULT_OK reply to the SetLocationActivity request code is used; missing coordinate
     * extras become 0.0, and the map is then recentred on the new point.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SetLocationActivity.SET_LOCATION_ACTIVITY && resultCode == RESULT_OK) {
            data?.let {
                currentLat = it.getDoubleExtra("lat", 0.0)
                currentLng = it.getDoubleExtra("lng", 0.0)
                textViewAddress.text = it.getStringExtra("name")
                loadLocationOnMap()
            }
        }
    }


    /**
     * In edit mode the form and coordinates are filled from the parcel; otherwise only the
     * coordinates and the location name come from the launching intent, with 0.0 for missing
     * coordinates.
     */
    private fun loadLocationDetails() {
        currentAddress?.apply {
            currentLat = lat ?: 0.0
            currentLng = lng ?: 0.0
            editTextAddressName.setText(nickname)
            editTextStreetNumber.setText(street)
            editTextBuilding.setText(building)
            editTextFloor.setText(floor)
            editTextOfficeName.setText(officeName)
            editTextApartmentNumber.setText(apartment)
            editTextCompound.setText(compound)
            editTextHouse.setText(house)
            editTextSpecialInstruction.setText(instruction)
            editTextZoneNumber.setText(zoneNumber)
            type?.let {
                // Selects the spinner position whose id equals the saved type; the selection
                // listener then shows or hides fields for that type.
                spinnerType.setSelection(spinnerArrayAdapter.idList.indexOf(it))
            }
            textViewAddress.text = locationName
        } ?: kotlin.run {

            currentLat = intent.getDoubleExtra("lat", 0.0)
            currentLng = intent.getDoubleExtra("lng", 0.0)
            textViewAddress.text = intent.getStringExtra("name")
        }
    }

    /**
     * Keeps the map once it is available and moves the camera to the current location.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        loadLocationOnMap()
    }

    /**
     * Zoom level 15 is fixed; with no location set, the camera moves to 0.0, 0.0.
     */
    private fun loadLocationOnMap() {
        val location = LatLng(currentLat, currentLng)
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
    }


    /**
     * The delete action is added only in edit mode; returning true keeps the menu shown in both
     * modes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (currentAddress != null) {
            menuInflater.inflate(R.menu.menu_delete, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_delete) {
            // Deletion is refused, with an explanatory dialog, when adding or when the edited
            // address is the one currently selected; only the confirm button of the second dialog
            // calls deleteAddress.
            if (currentAddress?.id == currentSelectedAddress?.id || currentAddress == null) {
                MessageDialog(
                    context = this,
                    message = getString(R.string.address_details_message_delete_err)
                )
            } else {
                MessageDialog(
                    context = this,
                    title = getString(R.string.address_details_title_delete),
                    message = getString(R.string.address_details_message_delete),
                    confirmButtonText = getString(R.string.address_details_dialog_delete_confirm),
                    enableCancel = true,
                    action = {
                        addressViewModel.deleteAddress(currentAddress!!)
                    },
                    cancelButtonText = getString(R.string.address_details_dialog_delete_cancel)
                )
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Labels come from a string array and ids from a fixed list, matched by index, so the label
     * order must follow office, apartment, villa, town_house; position 0 is office.
     */
    private fun setUpSpinner() {

        val itemList = resources.getStringArray(R.array.address_details_types)
        val ids = arrayListOf(
            OFFICE,
            APARTMENT,
            VILLA,
            HOUSE
        )

        spinnerArrayAdapter = SpinnerAdapter(this, itemList, ids)

        spinnerType.adapter = spinnerArrayAdapter

        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Office shows building, floor and office name; apartment shows building, floor
                // and apartment number; villa and town house show only building. Compound is
                // hidden for every type. The street hint is reset each time.
                when (spinnerArrayAdapter.getSelectedId(position)) {
                    OFFICE -> {
                        textInputLayoutBuilding.visibility = View.VISIBLE
                        editTextStreetNumber.setHint(R.string.address_details_hint_street_number)
                        textInputLayoutFloor.visibility = View.VISIBLE
                        textInputLayoutOfficeName.visibility = View.VISIBLE

                        textInputLayoutApartmentNumber.visibility = View.GONE
                        editTextApartmentNumber.setText("")
                        textInputLayoutCompound.visibility = View.GONE
                        editTextCompound.setText("")
                        textInputLayoutHouse.visibility = View.GONE
                        editTextHouse.setText("")
                    }
                    VILLA -> {
                        textInputLayoutBuilding.visibility = View.VISIBLE
                        editTextStreetNumber.setHint(R.string.address_details_hint_street_number)
                        textInputLayoutFloor.visibility = View.GONE
                        editTextFloor.setText("")
                        textInputLayoutOfficeName.visibility = View.GONE
                        editTextOfficeName.setText("")

                        textInputLayoutApartmentNumber.visibility = View.GONE
                        editTextApartmentNumber.setText("")
                        textInputLayoutCompound.visibility = View.GONE
                        editTextCompound.setText("")
                        textInputLayoutHouse.visibility = View.GONE
                        editTextHouse.setText("")
                    }
                    HOUSE -> {
                        textInputLayoutBuilding.visibility = View.VISIBLE
                        editTextStreetNumber.setHint(R.string.address_details_hint_street_number)
                        textInputLayoutFloor.visibility = View.GONE
                        editTextFloor.setText("")
                        textInputLayoutOfficeName.visibility = View.GONE
                        editTextOfficeName.setText("")

                        textInputLayoutApartmentNumber.visibility = View.GONE
                        editTextApartmentNumber.setText("")
                        textInputLayoutCompound.visibility = View.GONE
                        textInputLayoutHouse.visibility = View.GONE
                        editTextHouse.setText("")
                    }
                    APARTMENT -> {
                        textInputLayoutBuilding.visibility = View.VISIBLE
                        editTextStreetNumber.setHint(R.string.address_details_hint_street_number)
                        textInputLayoutFloor.visibility = View.VISIBLE
                        textInputLayoutOfficeName.visibility = View.GONE
                        editTextOfficeName.setText("")

                        textInputLayoutApartmentNumber.visibility = View.VISIBLE
                        textInputLayoutCompound.visibility = View.GONE
                        editTextCompound.setText("")
                        textInputLayoutHouse.visibility = View.GONE
                        editTextHouse.setText("")
                    }
                }
            }

            // With no selection the spinner falls back to position 0, which maps to OFFICE.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                spinnerType.setSelection(0)
            }
        }
    }

    /**
     * Sends the current point to SetLocationActivity only when both coordinates are non-zero; for
     * example, lat 25.3 with lng 0.0 sends no extras. The picked point comes back through
     * onActivityResult, matched by the SET_LOCATION_ACTIVITY request code.
     */
    private fun openSetLocationActivity() {
        val intent = Intent(this, SetLocationActivity::class.java)
        //set activity parameters
        if (currentLat != 0.0 && currentLng != 0.0) {
            intent.putExtra("lng", currentLng)
            intent.putExtra("lat", currentLat)
            intent.putExtra("name", textViewAddress.text.toString())
        }
        //launch activity
        startActivityForResult(intent, SetLocationActivity.SET_LOCATION_ACTIVITY, null)
        // Replaces the default activity animation with a fade in and out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
