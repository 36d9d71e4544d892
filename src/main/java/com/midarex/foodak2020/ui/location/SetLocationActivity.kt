/*
 * Lets the user choose a location on a map by dragging the camera, by jumping to the device's own
 * location, or by a Places autocomplete search, then either returns the choice to the calling
 * screen or saves it and opens the home screen. Each time the camera settles, its target is pushed
 * into SetLocationViewModel through setLocation. The done button asks the view model for a
 * location name, and the Loaded name state is what finally triggers onLocationSet. When not
 * started for a result, CartViewModel.checkForNewBranch runs first and may show a dialog before
 * the name lookup continues. selectedPlace carries a name from a search or the initial lookup over
 * to the next camera idle event.
 */
package com.midarex.foodak2020.ui.location

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.LocationActivity
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SetLocationActivity : LocationActivity(R.layout.activity_set_location),
    OnMapReadyCallback {
    companion object {
        /**
         * Matched in onActivityResult to pick out results from the autocomplete overlay.
         */
        private const val AUTOCOMPLETE_REQUEST_CODE = 18
        const val SET_LOCATION_ACTIVITY = 20
        /**
         * These keys are read from the launching intent for the starting point and reused for the
         * extras of the result intent in onLocationSet.
         */
        const val NAME = "name"
        const val LAT = "lat"
        const val LNG = "lng"
    }

    /**
     * Assigned only in onMapReady, so code that can run earlier checks isInitialized before using
     * it.
     */
    private lateinit var mMap: GoogleMap
    private val setLocationViewModel: SetLocationViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()
    /**
     * Holds the latest fix from onNewLocationFetched and stays null until the first one arrives.
     */
    private var currentUserLocation: Location? = null
    /**
     * Set by the detect button so that a fix arriving after the tap still moves the camera, then
     * cleared once it has.
     */
    private var requestLocation = false
    /**
     * Keeps the lift animation to once per camera movement; the idle listener resets it.
     */
    private var isDragging = false
    /**
     * Holds a name from a search or the initial lookup, and the next camera idle event consumes
     * it.
     */
    private var selectedPlace: String? = null
    private val eventLogger by inject<EventLogger>()
    private var loadingDialog: ProgressDialog? = null

    /**
     * Animates to the last device fix at zoom 15, and does nothing until both a fix and the map
     * exist.
     */
    private fun showCurrentUserLocation() {
        if (currentUserLocation != null && this::mMap.isInitialized) {
            val userLatLng =
                LatLng(
                    currentUserLocation!!.latitude, currentUserLocation!!.longitude
                )
            mMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    userLatLng, 15f
                )
            )
        }
    }

    override fun setupViews() {
        setLocationViewModel.currentLocationLiveData.observe(this) {
            handleState(
                it
            )
        }
        setLocationViewModel.locationNameLiveData.observe(this) {
            handleGetNameState(
                it
            )
        }
        val mapFragment = supportFragmentManager.findFragmentById(
            R.id.map
        ) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // With a calling activity the name is fetched directly; otherwise the lookup is passed as
        // a continuation to the branch check, and handleCheckNewLocationState decides whether it
        // runs.
        findViewById<View>(R.id.buttonDone).setOnClickListener {
            eventLogger.logLocation(setLocationViewModel.currentName)
            if (callingActivity != null) {
                setLocationViewModel.getLocationName()
            } else {
                cartViewModel.checkForNewBranch(
                    setLocationViewModel.currentLat,
                    setLocationViewModel.currentLng
                ) {
                    setLocationViewModel.getLocationName()
                }
            }
        }
        // If a fix already exists, showCurrentUserLocation moves at once; otherwise the flag makes
        // onNewLocationFetched do it when the fix comes in.
        findViewById<View>(R.id.imageViewDetectIcon).setOnClickListener {
            requestLocation = true
            beginFetchingLocation(false)
            showCurrentUserLocation()
        }
        setupGooglePlaces()
        // Pre-fills the search field with the name passed by the launcher, if there is one.
        findViewById<TextInputEditText>(R.id.editTextSearch).setText(
            intent.getStringExtra(NAME)
        )
        cartViewModel.checkNewLocationLiveData.observe(
            this,
            EventObserver { handleCheckNewLocationState(it) }
        )
    }

    /**
     * The first true call creates the dialog and later true calls call show on it; false dismisses
     * whatever dialog exists.
     */
    private fun loadingCheckLocation(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {
        when (checkNewLocationState.state) {
            AsyncState.Loading -> {
                loadingCheckLocation(true)
            }
            is AsyncState.Loaded -> {
                loadingCheckLocation(false)
                val loaded = checkNewLocationState.state
                // Outside the delivery zone, the branch's order type chooses which message the
                // user sees and what confirming does.
                if (!loaded.result.isDeliveryZone) {
                    when (loaded.result.type) {
                        // The branch also offers takeaway, so the dialog only informs, keeps the
                        // cart, and continues on confirm.
                        OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY -> {
                            MessageDialog(
                                context = this,
                                message = getString(R.string.change_address_message_takeaway),
                                action = {
                                    checkNewLocationState.continueAction?.invoke()
                                })
                        }
                        // Null or delivery-only: confirming clears the cart before continuing, and
                        // cancel is enabled so the user can back out.
                        null, OrderType.NONE, OrderType.DELIVERY -> {
                            MessageDialog(
                                context = this,
                                message = getString(R.string.change_address_message_clear_cart),
                                confirmButtonText = getString(R.string.cart_button_clear_cart),
                                enableCancel = true,
                                action = {
                                    cartViewModel.clearCart()
                                    checkNewLocationState.continueAction?.invoke()
                                })
                        }
                        else -> {

                        }
                    }

                } else {
                    // Inside the delivery zone the lookup continues without any dialog.
                    checkNewLocationState.continueAction?.invoke()
                }
            }
            is AsyncState.Failed -> {
                loadingCheckLocation(false)
                handleError(
                    checkNewLocationState.state.failed,
                    showDialog = true
                )
            }
        }
    }

    /**
     * Only the Loaded state is acted on; other states leave the screen unchanged.
     */
    private fun handleState(getCurrentLocationState: GetCurrentLocationState) {
        when (getCurrentLocationState.state) {
            is AsyncState.Loaded -> {
                showLoading(false)
                // Setting selectedPlace here makes the camera idle that follows the move below
                // keep this name instead of blanking the field.
                selectedPlace = getCurrentLocationState.state.result.name
                findViewById<TextInputEditText>(R.id.editTextSearch).setText(
                    getCurrentLocationState.state.result.name
                )
                // The camera moves only once the map exists and latitude is present, and longitude
                // is then read with !! on the same result.
                if (this::mMap.isInitialized && getCurrentLocationState.state.result.latitude != null) {
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                getCurrentLocationState.state.result.latitude!!,
                                getCurrentLocationState.state.result.longitude!!
                            ), 15f
                        )
                    )
                }
            }
        }
    }

    /**
     * Drives the spinner and the done button for the name lookup that the done button starts.
     */
    private fun handleGetNameState(getLocationNameState: GetLocationNameState) {
        when (getLocationNameState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                findViewById<TextInputEditText>(R.id.editTextSearch).setText(
                    getLocationNameState.state.result
                )
                // A loaded name is the only route into onLocationSet, so finishing always follows
                // a successful lookup.
                onLocationSet()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(getLocationNameState.state.failed)
            }
        }
    }

    /**
     * When started for a result, it returns the name and coordinates and finishes; otherwise it
     * saves through the view model and opens home from the save callback.
     */
    private fun onLocationSet() {
        eventLogger.logLocation(setLocationViewModel.currentName)
        if (callingActivity != null) {
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(NAME, setLocationViewModel.currentName)
                    .putExtra(LAT, setLocationViewModel.currentLat)
                    .putExtra(LNG, setLocationViewModel.currentLng)
            )
            finish()
        } else {
            setLocationViewModel.saveLocation {
                endActivity()
            }
        }
    }

    private fun endActivity() {
        val intent = Intent(
            this,
            HomeActivity::class.java
        )
        // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of stacking a
        // new one on top.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        // Sends false under this key to HomeActivity.
        intent.putExtra(
            "check_user_address",
            false
        )
        startActivity(intent)
        // Replaces the default transition with a fade for the switch to home.
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        finish()
    }

    /**
     * While loading, the map container gets an empty click listener and becomes clickable so taps
     * on it are consumed, and done is disabled to block a second submission.
     */
    private fun showLoading(shouldShow: Boolean) {
        findViewById<LottieAnimationView>(R.id.progressBarLoading).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraintLayoutMap).setOnClickListener(
            if (shouldShow) View.OnClickListener {} else null
        )
        findViewById<ConstraintLayout>(R.id.constraintLayoutMap).isClickable = shouldShow
        findViewById<MaterialButton>(R.id.buttonDone).isEnabled = !shouldShow
    }

    private fun setupGooglePlaces() {
        initializePlaces()
        // Gaining focus opens the overlay search, asking only for LAT_LNG and NAME; both are read
        // in onActivityResult.
        findViewById<TextInputEditText>(R.id.editTextSearch).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                initializePlaces()

// Set the fields to specify which types of place data to return.
                val fields =
                    listOf(Place.Field.LAT_LNG, Place.Field.NAME)

// Start the autocomplete intent.
                val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields
                )
                    .build(this)
                startActivityForResult(
                    intent,
                    AUTOCOMPLETE_REQUEST_CODE
                )
            }
        }
    }

    /**
     * The isInitialized guard lets this run on every focus without initializing the SDK again.
     */
    private fun initializePlaces() {
// Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(
                applicationContext,
                "YOUR_PLACES_API_KEY"
            )
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // Only autocomplete returns that carry data are handled; the keyboard is hidden for every
        // outcome.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && data != null) {
            KeyboardUtils.hideKeyboard(this)
            // Turning focusability off clears the field's focus, and turning touch-mode
            // focusability on restores it, so a later tap fires the focus listener again and
            // reopens the search.
            findViewById<TextInputEditText>(R.id.editTextSearch).isFocusable = false
            findViewById<TextInputEditText>(R.id.editTextSearch).isFocusableInTouchMode =
                true
            when (resultCode) {
                RESULT_OK -> {
                    val place =
                        Autocomplete.getPlaceFromIntent(data)
                    // Set before moving the camera, so the following idle event passes this name
                    // to setLocation and leaves the text in place.
                    selectedPlace = place.name
                    findViewById<TextInputEditText>(R.id.editTextSearch).setText(
                        selectedPlace
                    )
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            place.latLng, 15f
                        )
                    )
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status =
                        Autocomplete.getStatusFromIntent(
                            data
                        )
                    // A failed search is reported with the status message taken from the returned
                    // intent.
                    showError(Exception(status.statusMessage))
                }
                RESULT_CANCELED -> { // The user canceled the operation.
                }
            }
        }
    }

    /**
     * Every fix is stored and saved to the view model, but the camera follows it only when the
     * detect button asked for it.
     */
    override fun onNewLocationFetched(location: Location) {
        currentUserLocation = location
        if (requestLocation) {
            requestLocation = false
            showCurrentUserLocation()
        }
        setLocationViewModel.saveCurrentLocation(
            location.latitude,
            location.longitude
        )
    }

    /**
     * Starts the initial lookup from the launching intent; missing coordinates default to 0.0 and
     * the name may be null, and the view model handles those cases.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        setLocationViewModel.getCurrentLocation(
            intent.getDoubleExtra(
                LAT,
                0.0
            ),
            intent.getDoubleExtra(
                LNG,
                0.0
            ),
            intent.getStringExtra(NAME)
        )
        // On the first camera movement of a gesture or animation, this hides the Lottie view,
        // lifts the pin by a tenth of its height, and fades the shadow from 1 to 0.6.
        mMap.setOnCameraMoveStartedListener { i ->
            if (!isDragging) {
                findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility =
                    View.GONE
                isDragging = true
                val y = ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.imageViewIcon),
                    "translationY",
                    -findViewById<ImageView>(R.id.imageViewIcon).height / 10F
                )
                val alpha = ObjectAnimator.ofFloat(
                    findViewById(R.id.shadowIcon),
                    "alpha",
                    1f,
                    0.6f
                )
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    y,
                    alpha
                )
                animatorSet.start()
            }
        }
        // When the camera settles, the pin drops to a twenty-fifth of its height, the shadow
        // returns to full alpha, and the map centre becomes the candidate location.
        mMap.setOnCameraIdleListener {
            isDragging = false
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).visibility = View.VISIBLE
            val y = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.imageViewIcon),
                "translationY",
                findViewById<ImageView>(R.id.imageViewIcon).height / 25F
            )
            val alpha = ObjectAnimator.ofFloat(
                findViewById(R.id.shadowIcon),
                "alpha",
                0.6f,
                1f
            )
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                y,
                alpha
            )
            animatorSet.start()
            val latLng = mMap.cameraPosition.target
            setLocationViewModel.setLocation(
                latLng.latitude,
                latLng.longitude,
                selectedPlace
            )
            // A stored name is used only once. Example: after picking a place, the first idle
            // passes its name and resets it to null, and a later drag's idle passes null and
            // blanks the search text.
            if (selectedPlace != null) {
                selectedPlace = null
            } else {
                findViewById<TextInputEditText>(R.id.editTextSearch).setText("")
            }
        }
    }
}
