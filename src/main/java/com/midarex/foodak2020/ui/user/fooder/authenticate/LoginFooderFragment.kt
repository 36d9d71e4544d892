/*
 * Drives the fooder login screen: it checks the phone number and password the user typed, sends
 * them to FooderUserViewModel, and reacts to the login result. Clicking the login button runs
 * validateNumber and then validatePassword. Only when both pass does it build the backend number
 * from the country picker's dial code plus the typed digits. FooderUserViewModel's login LiveData
 * and GuestUserViewModel's guest LiveData both feed the same handleActionState, which toggles one
 * shared loadingDialog and, on success, hands control to the hosting FooderUserActivity. The
 * forgot-password text and the sign-up link navigate through LoginFooderFragmentDirections.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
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
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.viewmodels.FooderUserViewModel
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginFooderFragment : BaseFragment(R.layout.fragment_fooder_login, true) {

    /**
     * Both view models are resolved lazily through Koin on first access, which first happens in
     * onCreate when the observers are registered.
     */
    private val fooderUserViewModel by lazy { getViewModel<FooderUserViewModel>() }
    private val guestUserViewModel by lazy { getViewModel<GuestUserViewModel>() }


    //dialog
    private var loadingDialog: ProgressDialog? = null
    private val eventLogger by lazy { getKoin().rootScope.get<EventLogger>() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers use the fragment, not its view, as lifecycle owner, so they are registered
        // once per fragment instance and stay in place across view re-creation; every emitted
        // state goes to handleActionState.
        fooderUserViewModel.loginLiveData.observe(this, Observer { handleActionState(it.state) })
        guestUserViewModel.setUpGuestLiveData().observe(this, Observer { handleActionState(it.state) })
    }

    override fun setupViews(rootView: View) {

        requireView().findViewById<TextView>(R.id.textViewForgotPassword).setOnClickListener {
            this@LoginFooderFragment.findNavController().navigate(LoginFooderFragmentDirections.redirectToForgetPasswordFragment())
        }

        requireView().findViewById<MaterialButton>(R.id.buttonLogin).setOnClickListener {
            // The && short-circuits: when the number fails, validatePassword is not run, so an
            // earlier password error stays on screen until the number passes.
            if (validateNumber() && validatePassword())
                fooderUserViewModel.loginCustomer(getFullNumber(), getPassword())
        }

        setUpSignUpViewsText()
        // Set through a static call on CCPCountry rather than on this screen's picker instance.
        CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))


    }

    private fun setUpSignUpViewsText() {

        // Only the occurrences of the sign_up string inside the signUp TextView become a
        // clickable, underlined blue link.
        val signupLink = Link(getString(R.string.sign_up)).setTextColor(Color.BLUE).setUnderlined(true)
                .setOnClickListener {
                    this@LoginFooderFragment.findNavController().navigate(LoginFooderFragmentDirections.redirectToRegisterFooderFragment())
                }

        requireView().findViewById<TextView>(R.id.signUp).applyLinks(signupLink)

    }


    private fun handleActionState(state: AsyncState<User>) {

        when (state) {
            is AsyncState.Init -> {
                showLoading(false)
            }
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                (activity as? FooderUserActivity)?.onLoginSuccess(true)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                // Reporting the failure is left to handleError from BaseFragment.
                handleError(state.failed)
            }
        }

    }

    //*******************************        validations     **********************************

    private fun validateNumber(): Boolean {
        var error = false
        when {
            // Blank is checked before validity, so an empty field shows the missing message rather
            // than the invalid one; on success the error view becomes INVISIBLE, which keeps its
            // layout space.
            getNumber().isBlank() -> {
                requireView().findViewById<TextView>(R.id.textViewError).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewError).text = getString(R.string.personal_details_error_message_number_missing)
                error = true
            }
            !validatePhoneNumber(getNumber()) -> {
                requireView().findViewById<TextView>(R.id.textViewError).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewError).text = getString(R.string.personal_details_error_message_number_invalid)
                error = true
            }
            else ->
                requireView().findViewById<TextView>(R.id.textViewError).visibility = View.INVISIBLE
        }
        return !error
    }

    private fun validatePassword(): Boolean {
        var error = false

        when {
            getPassword().isBlank() -> {
                // Unlike the number error, this one is shown on the TextInputLayout itself, and
                // setting it to null clears it.
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error = getString(R.string.password_field_msg_err_missing)
                error = true
            }
            else -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error = null
            }
        }

        return !error
    }

    //*********************************************************************************************

    //*******************************        using libphonenumber     **********************************

    private fun validatePhoneNumber(number: String): Boolean {

        val phoneUtil = PhoneNumberUtil.getInstance()

        try {

            // The picker's country name code is the default region, so a number typed without a
            // leading plus is read as a number of that country; input that cannot be parsed throws
            // NumberParseException and ends in false.
            val phonenumber = phoneUtil.parse(
                number,
                requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode
            )

            return phoneUtil.isValidNumber(phonenumber)

        } catch (error: NumberParseException) {
            // an unparsable number is treated as invalid
        }

        return false
    }

    //*********************************************************************************************

    //*******************************        getters and dialogs       **********************************

    private fun getFullNumber() =
        PhoneUtils(requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryCode + getNumber()).getBackendNumber()

    /**
     * Both getters trim, so a field holding only spaces counts as blank, and a password with
     * surrounding spaces is sent without them.
     */
    private fun getNumber(): String =
        requireView().findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()

    private fun getPassword(): String =
        requireView().findViewById<TextInputEditText>(R.id.editTextPassword).text.toString().trim()

    private fun showLoading(shouldShow: Boolean) {

        when {
            // The fragment keeps a single dialog: a true call creates it when none exists yet,
            // later true calls show it, and false dismisses it if it exists.
            shouldShow && loadingDialog == null -> {
                loadingDialog = ProgressDialog(requireContext())
            }
            shouldShow -> {
                loadingDialog?.show()
            }
            else -> {
                loadingDialog?.dismiss()
            }
        }

    }

    //*********************************************************************************************
}
