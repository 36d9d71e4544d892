/*
 * Lets a user request a password reset by phone number. The entered digits are validated with
 * libphonenumber against the region chosen in the country picker. On a valid tap,
 * `PasswordViewModel.forgotPassword` receives the dialing code plus the digits, as processed by
 * `PhoneUtils`. Results come back through `forgetActionLiveData`, which is observed with the view
 * lifecycle. `handleActionState` turns each state into spinner and button changes and, on success,
 * moves to OTP verification with `isFooderForgetPassword` set. The `number` and `fullNumber`
 * getters re-read the views on every access, so they only work while the view exists, because
 * `requireView` throws otherwise.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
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
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.viewmodels.PasswordViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPasswordFragment : BaseFragment(
    R.layout.fragment_forget_password,
    true
) {

    private val passwordViewModel by viewModel<PasswordViewModel>()

    /**
     * Read fresh and trimmed on each access, so " 791234567 " becomes "791234567".
     */
    private val number: String
        get() {
            return requireView().findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()
        }
    private val fullNumber: String
        get() {
            // `selectedCountryCode` holds the dialing code digits of the picked country, such as
            // "962".
            val countryCode =
                requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryCode
            // The dialing code and local digits are joined with no separator, so "962" and
            // "791234567" give "962791234567" before `PhoneUtils` converts them.
            val phoneUtils = PhoneUtils(countryCode + number)
            return phoneUtils.getBackendNumber()
        }

    override fun setupViews(rootView: View) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setupWithNavController(findNavController(), appBarConfiguration)

        // Observing with `viewLifecycleOwner` ends the subscription when the view is destroyed, so
        // callbacks never touch a view that is gone.
        passwordViewModel.forgetActionLiveData.observe(viewLifecycleOwner, Observer {
            handleActionState(it.state)
        })

        requireView().findViewById<MaterialButton>(R.id.buttonSend).setOnClickListener {
            // The request is sent only after validation passes, so the view model never receives a
            // blank or unparseable number.
            if (validateNumber()) {
                passwordViewModel.forgotPassword(fullNumber)
            }
        }

        // This is a static call on `CCPCountry`, so the title applies to picker dialogs opened
        // after this point, not just this screen's.
        CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))
    }

    /**
     * `Init` and `Failed` hide the spinner, `Loading` shows it, and `Loaded` hides it and then
     * navigates. Any other state is ignored.
     */
    private fun handleActionState(state: AsyncState<*>) {
        when (state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded<*> -> {
                showLoading(false)
                navigateToNextPage()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
            else -> {

            }
        }
    }

    /**
     * A blank check runs before the libphonenumber check, so an empty field gets the "missing"
     * message rather than "invalid". A passing value clears any earlier error on the layout.
     */
    private fun validateNumber(): Boolean {
        var hasError = false

        when {
            number.isBlank() -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
                    getString(R.string.personal_details_error_message_number_missing)

                hasError = true
            }
            !validatePhoneNumber(number) -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
                    getString(R.string.personal_details_error_message_number_invalid)

                hasError = true
            }
            else -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = null
            }
        }

        return !hasError
    }

    /**
     * The digits are parsed with the picker's two-letter region code, such as "JO", as the default
     * region, so a local number without a country prefix can still be checked.
     */
    private fun validatePhoneNumber(number: String): Boolean {
        val phoneUtil = PhoneNumberUtil.getInstance()

        return try {
            val phoneNumber = phoneUtil.parse(
                number,
                requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode
            )
            phoneUtil.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            // Input that cannot be parsed counts as invalid instead of throwing out of the click
            // handler.
            return false
        }
    }


    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        // The send button is disabled while loading, which blocks repeat requests until the
        // current one ends.
        requireView().findViewById<MaterialButton>(R.id.buttonSend).isEnabled = !shouldShow
    }

    private fun navigateToNextPage() {
        // `fullNumber` is recomputed here from the current field contents, which become the number
        // the OTP screen receives.
        findNavController().navigate(
            ForgotPasswordFragmentDirections.redirectToVerifyOTPFragment(
                phoneNumber = fullNumber,
                isFooderForgetPassword = true
            )
        )
    }
}
