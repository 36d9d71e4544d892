/*
 * Collects a guest's name and phone number, validates them locally when Next is tapped, and asks
 * GuestUserViewModel to register the user. The view model's registerLiveData drives the loading
 * indicator and the Next button. On success it moves to OTP verification, carrying the same
 * backend-formatted number. Validation errors appear on each field's TextInputLayout. The consent
 * text gets two clickable links that open SettingsActivity with different extras.
 */
package com.midarex.foodak2020.ui.user.guest

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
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
import com.midarex.foodak2020.ui.settings.SettingsActivity
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterGuestFragment : BaseFragment(R.layout.fragment_guest_register, true) {

  private val guestUserViewModel: GuestUserViewModel by viewModel()

  override fun setupViews(rootView: View) {
    requireView().findViewById<Toolbar>(R.id.toolbar)
      .apply {
        setupWithNavController(findNavController(), appBarConfiguration)
      }

    baseActivity()?.setToolbar(requireView().findViewById(R.id.toolbar), true)

    setUpConsentViews()

    // Every state change is handled, so a Loaded state moves straight on to OTP verification.
    guestUserViewModel.registerLiveData.observe(this) {
      handleActionState(it.state)
    }

    requireView().findViewById<MaterialButton>(R.id.buttonNext).setOnClickListener {
      // Because of short-circuiting, validateNumber does not run while the name is blank, so an
      // earlier number error stays on screen until the name passes.
      if (!validateName() || !validateNumber()) {
        return@setOnClickListener
      }

      // The name is sent trimmed, and the number is combined with the picker's country code and
      // converted by PhoneUtils.
      guestUserViewModel.registerUser(getName(), getFullNumber())
    }

    // This is a static setter, so it affects the title of the country picker dialog wherever that
    // dialog is shown.
    CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))

  }

  private fun validateName(): Boolean {
    var hasError = false
    val name = getName()

    // getName trims the input, so whitespace-only names count as missing.
    if (name.isBlank()) {
      hasError = true
      requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error =
        getString(R.string.personal_details_error_message_name_missing)

    } else {
      requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error = null
    }

    return !hasError
  }

  /**
   * Loaded navigates whatever User value it holds, including null. Failed hands the error to
   * handleError.
   */
  private fun handleActionState(state: AsyncState<User?>) {
    when (state) {
      AsyncState.Init -> {
        showLoading(false)
      }
      AsyncState.Loading -> {
        showLoading(true)
      }
      is AsyncState.Loaded -> {
        showLoading(false)
        // The number is rebuilt from the current field values, not taken from the registered User.
        navigateToNextPage()
      }
      is AsyncState.Failed -> {
        showLoading(false)
        handleError(state.failed)
      }
    }
  }

  private fun validateNumber(): Boolean {
    var hasError = false
    val number = getNumber()

    if (number.isBlank()) {
      hasError = true
      requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
        getString(R.string.personal_details_error_message_number_missing)
    } else if (!validatePhoneNumber(number)) {
      hasError = true
      requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
        getString(R.string.personal_details_error_message_number_invalid)
    } else {
      requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = null
    }
    return !hasError
  }


  /**
   * Parsing uses the picker's region code, so a national number without a leading plus is read for
   * that country. Unparseable input returns false instead of throwing.
   */
  private fun validatePhoneNumber(number: String): Boolean {
    val phoneUtil = PhoneNumberUtil.getInstance()
    return try {
      val phoneNumber = phoneUtil.parse(
        number,
        requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode)
          .selectedCountryNameCode
      )
      phoneUtil.isValidNumber(phoneNumber)
    } catch (e: NumberParseException) {
      false
    }
  }

  /**
   * For example, a picker code of "49" and an input of "1512345678" give "491512345678" before
   * PhoneUtils converts it.
   */
  private fun getFullNumber() = PhoneUtils(
    requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryCode
      .plus(getNumber())
  ).backendNumber

  private fun getName() = requireView().findViewById<TextInputEditText>(R.id.editTextName).text.toString().trim()

  private fun getNumber() = requireView().findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()

  private fun showLoading(shouldShow: Boolean) {
    requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility = if (shouldShow) View.VISIBLE else View.GONE
    // Disabling Next while loading stops repeated taps from sending duplicate registration
    // requests.
    requireView().findViewById<MaterialButton>(R.id.buttonNext).isEnabled = !shouldShow
  }

  private fun navigateToNextPage() {
    findNavController().navigate(
      RegisterGuestFragmentDirections.redirectToVerifyOTPFragment(getFullNumber(), true)
    )
  }

  /**
   * Each applyLinks call finds its own phrase inside the consent text, so both phrases must appear
   * in it.
   */
  private fun setUpConsentViews() {
    requireView().findViewById<TextView>(R.id.textViewConsent).applyLinks(
      Link(getString(R.string.personal_details_text_tc))
        .setTextColor(Color.BLUE)
        .setUnderlined(true)
        .setOnClickListener {
          (context)?.let {
            startActivity(Intent(requireContext(), SettingsActivity::class.java).apply {
              // The extra key is a plain string literal that the receiving screen must match
              // exactly.
              putExtra("openTermsAndConditions", true)
            })
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
          }
        }
    )

    requireView().findViewById<TextView>(R.id.textViewConsent).applyLinks(
      Link((getString(R.string.personal_details_text_privacy_policy)))
        .setTextColor(Color.BLUE)
        .setUnderlined(true)
        .setOnClickListener {
          (context)?.let {
            startActivity(Intent(requireContext(), SettingsActivity::class.java).apply {
              putExtra("openPrivacyPolicy", true)
            })
            // Replaces the default transition with a fade between the two screens.
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
          }
        }
    )
  }
}
