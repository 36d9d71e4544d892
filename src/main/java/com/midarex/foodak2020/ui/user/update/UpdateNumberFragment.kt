/*
 * Lets a guest enter a new phone number, checks it against the country chosen in the picker, and
 * asks GuestUserViewModel to update it. A tap on the next button runs validation and sends the
 * number only if it passes. The view model's live data then drives the loading indicator. A Loaded
 * result opens OTP verification, and a Failed result goes to the base class's error handler.
 */
package com.midarex.foodak2020.ui.user.update

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpdateNumberFragment : BaseFragment(R.layout.fragment_phone_number, true) {

    private val guestUserViewModel by viewModel<GuestUserViewModel>()

    override fun setupViews(rootView: View) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setupWithNavController(
            findNavController(),
            appBarConfiguration
        )
        // Every emitted state, including Init, passes through handleActionState, which keeps the
        // progress view and button in step with the request.
        guestUserViewModel.updateNumberLiveData.observe(this) {
            handleActionState(it.state)
        }

        requireView().findViewById<MaterialButton>(R.id.buttonNext).setOnClickListener {
            // fullNumber is rebuilt from the current field values at the moment of the tap.
            if (validateNumber()) guestUserViewModel.updateNumber(fullNumber)
        }

        CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))
    }

    private fun handleActionState(state: AsyncState<User>) {
        when (state) {
            AsyncState.Init -> showLoading(false)
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                // fullNumber is read from the views again here, so the OTP screen gets whatever
                // the fields hold when the result arrives.
                val action = UpdateNumberFragmentDirections.redirectToVerifyOTPFragment(
                    fullNumber,
                    isGuestUpdateNumber = true
                )
                findNavController().navigate(action)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    private fun validateNumber(): Boolean {
        // A blank entry is reported as missing before any parsing is tried; null means the number
        // passed both checks.
        val errorMessage = when {
            number.isBlank() -> getString(R.string.personal_details_error_message_number_missing)
            !validatePhoneNumber(number) -> {
                getString(R.string.personal_details_error_message_number_invalid)
            }
            else -> null
        }

        // Assigning null clears an error left by an earlier failed attempt.
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = errorMessage

        return errorMessage == null
    }

    private fun validatePhoneNumber(number: String): Boolean {
        // The picker's country name code, such as "GB", lets libphonenumber parse a number typed
        // without its international prefix.
        val foodakRegion = requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        return try {
            phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(number, foodakRegion))
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * The picker's dial code digits are joined to the typed number, e.g. "44" + "7911123456", and
     * PhoneUtils.backendNumber of that string is used.
     */
    private val fullNumber: String
        get() = PhoneUtils(requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryCode + number)
            .backendNumber

    private val number: String
        get() = requireView().findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()

    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility = if (shouldShow) View.VISIBLE else View.GONE
        // Disabling the button while loading keeps a second update from being sent during the
        // first.
        requireView().findViewById<MaterialButton>(R.id.buttonNext).isEnabled = !shouldShow
    }

}
