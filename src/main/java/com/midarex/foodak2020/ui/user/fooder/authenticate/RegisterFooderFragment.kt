/*
 * Runs the fooder sign-up screen: it fills the form from the stored user or from social-login
 * arguments, collects the typed values and passes them to
 * FooderUserViewModel.validateRegistrationFields when Register is tapped. The view model replies
 * through LiveData. One stream per checked field sets or clears that field's error, and the
 * registration stream drives the loading state and then opens either the OTP screen or the
 * activity's onRegisterSuccess. Date of birth and gender are not read from views at submit time;
 * they come from two fields that the date picker and spinner callbacks keep up to date. Every view
 * lookup goes through requireView(), so these methods must only run while the fragment's view
 * exists.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.settings.SettingsActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.viewmodels.FooderUserViewModel
import com.midarex.foodak2020.viewmodels.UserViewModel
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Calendar

class RegisterFooderFragment : BaseFragment(R.layout.fragment_fooder_register, true) {

    /**
     * Both view models are resolved through Koin on first use, not when the fragment is built.
     */
    private val userViewModel: UserViewModel by lazy { getViewModel(UserViewModel::class) }

    private val fooderUserViewModel: FooderUserViewModel by lazy {
        getViewModel(
            FooderUserViewModel::class
        )
    }

    private var datePickerDialog: DatePickerDialog? = null
    private var loadingDialog: ProgressDialog? = null

    /**
     * Empty until the user picks a date, so a submit without a date sends an empty string for
     * validation.
     */
    private var dateFormatBackEnd: String = ""
    /**
     * Empty while the spinner's placeholder row is selected.
     */
    private var selectedGender: String = ""

    /**
     * Navigation arguments: isSocialRegister switches the form to social mode, and userBody
     * supplies the prefilled name and email.
     */
    private val data: RegisterFooderFragmentArgs by navArgs()

    override fun setupViews(rootView: View) {
        // The toolbar is wired to the NavController for the up button and is also handed to the
        // hosting base activity as its toolbar.
        with(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            setupWithNavController(findNavController(), this@RegisterFooderFragment.appBarConfiguration)
            baseActivity()?.setToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), true)
        }

        setUpConsentViews()

        // Fill in the stored user once, then stop listening
        userViewModel.userLiveData.observe(this, Observer { user ->
            showUserDetails(user)
            userViewModel.userLiveData.removeObservers(this)
        })

        // Every registration state change, from Init through Failed, goes to handleActionState.
        fooderUserViewModel.registerLiveData.observe(this) { state ->
            handleActionState(state)
        }

        // Runs after the stored-user observer is registered, and it sets the name field again from
        // the social payload.
        if (data.isSocialRegister) {
            setUpFieldsFromSocial()
        }

        setValidationFieldsObservers()

        //Spinner gender setup

        val genderItems = arrayOf("Gender*", "male", "female")
        val adapterGender = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_gender,
            resources.getStringArray(R.array.genders)
        )
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerGender).adapter = adapterGender
        // The selected position indexes genderItems, not the adapter's resource array, so the two
        // lists must keep the same order. Position 0 is the placeholder and gives "". For example,
        // position 2 stores "female".
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerGender).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    selectedGender = if (p2 == 0) {
                        ""
                    } else {
                        genderItems[p2]
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }

        // CCPCountry.setDialogTitle is a static call, so both pickers share one dialog title.
        // Setting it on each touch gives the country-code picker its own title. Returning false
        // leaves the touch unconsumed, so the picker still opens its dialog.
        requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).findViewById<RelativeLayout>(R.id.rlClickConsumer)
            .setOnTouchListener { _, _ ->
                CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))
                return@setOnTouchListener false
            }

        // The nationality picker starts with the hint look, and its first country change switches
        // it to the normal look.
        showNationalityHint(true)
        requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality).setOnCountryChangeListener {
            showNationalityHint(false)
        }

        requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality).findViewById<RelativeLayout>(R.id.rlClickConsumer)
            .setOnTouchListener { _, _ ->
                CCPCountry.setDialogTitle(getString(R.string.register_select_nationality))
                return@setOnTouchListener false
            }

        // Every value is passed to the view model as it stands. Which fields are checked, and how,
        // is up to validateRegistrationFields, and its per-field answers come back through the
        // observers set in setValidationFieldsObservers.
        requireView().findViewById<MaterialButton>(R.id.buttonRegister).setOnClickListener {
            fooderUserViewModel.validateRegistrationFields(
                getName(),
                getDate(),
                selectedGender,
                getNumber(),
                requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode,
                getFullNumber(),
                getNationality(),
                getEmail(),
                getPassword(),
                data.isSocialRegister,
                data.userBody
            )
        }

        requireView().findViewById<MaterialButton>(R.id.buttonLogin).setOnClickListener {
            findNavController().navigate(
                RegisterFooderFragmentDirections.returnToFooderLoginFragment()
            )
        }

        // The date field cannot take focus, so the keyboard never opens and a tap only opens the
        // picker.
        requireView().findViewById<TextInputEditText>(R.id.editTextDOB).isFocusable = (false)
        requireView().findViewById<TextInputEditText>(R.id.editTextDOB).setOnClickListener {
            // The picker opens on today's date each time and does not start from an earlier pick.
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // A new dialog is built on every tap and replaces the previous reference.
            datePickerDialog = activity?.let { it1 ->
                DatePickerDialog(
                    it1,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        requireView().findViewById<TextInputEditText>(R.id.editTextDOB).setText(
                            ("$dayOfMonth-${month + 1}-$year")
                        )
                        // DatePicker months are zero-based, hence the +1. For example, picking 5
                        // March 2000 gives month 2, shows "5-3-2000" and stores "2000-3-5", with
                        // no zero padding.
                        dateFormatBackEnd = "$year-${month + 1}-$dayOfMonth"
                    }, year, month, day
                )
            }!!
            datePickerDialog?.show()
        }
    }

    /**
     * show=true hides the flag and puts the hint string in hint color into the picker's country
     * label. show=false only restores the text color and the flag, and leaves the label text to
     * the picker.
     */
    private fun showNationalityHint(show: Boolean) {
        if (show) {
            requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality)
                .findViewById<ImageView>(R.id.image_flag).visibility = View.GONE
            requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality)
                .findViewById<TextView>(
                    R.id.textView_selectedCountry
                ).setText(R.string.register_nationality_hint)
            requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality)
                .findViewById<TextView>(R.id.textView_selectedCountry).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.hintTextColor
                    )
                )
        } else {
            requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality)
                .findViewById<TextView>(R.id.textView_selectedCountry).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_states_text
                    )
                )
            requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality)
                .findViewById<ImageView>(R.id.image_flag).visibility = View.VISIBLE
        }
    }

    /**
     * In social mode the password field is hidden, but getPassword still reads that hidden field
     * when Register is tapped.
     */
    private fun setUpFieldsFromSocial() {
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).visibility =
            View.GONE
        requireView().findViewById<TextInputEditText>(R.id.editTextName)
            .setText(data.userBody?.nickName)
        requireView().findViewById<TextInputEditText>(R.id.editTextEmail)
            .setText(data.userBody?.email)
    }

    private fun setValidationFieldsObservers() {
        // The name and password observers react only to EmptyField, and every other state clears
        // the error. The number and email observers map all three states, with no else branch.
        fooderUserViewModel.nameFieldLiveData.observe(this, Observer { state ->
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error =
                if (state == FooderUserViewModel.VerifyFieldsActionState.EmptyField) getString(R.string.personal_details_error_message_name_missing) else null
        })
        fooderUserViewModel.numberFieldLiveData.observe(this, Observer { state ->
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = when (state) {
                FooderUserViewModel.VerifyFieldsActionState.EmptyField -> getString(R.string.personal_details_error_message_number_missing)
                FooderUserViewModel.VerifyFieldsActionState.InvalidField -> {
                    getString(R.string.personal_details_error_message_number_invalid)
                }
                FooderUserViewModel.VerifyFieldsActionState.ValidField -> {
                    null
                }
            }
        })
        fooderUserViewModel.emailFieldLiveData.observe(this, Observer { state ->
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutEmail).error = when (state) {
                FooderUserViewModel.VerifyFieldsActionState.EmptyField -> getString(R.string.personal_details_error_message_email_missing)
                FooderUserViewModel.VerifyFieldsActionState.InvalidField -> {
                    getString(R.string.personal_details_error_message_email_not_valid)
                }
                FooderUserViewModel.VerifyFieldsActionState.ValidField -> {
                    null
                }
            }
        })
        fooderUserViewModel.passwordFieldLiveData.observe(this, Observer { state ->
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error =
                if (state == FooderUserViewModel.VerifyFieldsActionState.EmptyField) getString(R.string.personal_details_error_message_password_missing) else null
        })
    }

    /**
     * Nothing happens for a null or guest user. If the phone number is null, the early return
     * fires after the name is set, so the number and country code keep their current values.
     */
    private fun showUserDetails(user: User?) {
        user?.let {
            if (!user.guest) {
                requireView().findViewById<TextInputEditText>(R.id.editTextName)
                    .setText(user.nickname)
                // PhoneUtils splits the stored number into the national part for the text field
                // and the calling code for the country-code picker.
                val phoneUtils =
                    PhoneUtils(user.phoneNumber ?: return)
                requireView().findViewById<TextInputEditText>(R.id.editTextNumber)
                    .setText(phoneUtils.getNationalNumber())
                requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode)
                    .setCountryForPhoneCode(phoneUtils.getCountryCode())
            }
        }
    }

    /**
     * Every branch updates the loading state. Only Loaded navigates, using the mustVerifyOTP flag
     * carried on the state, and Failed passes its error to the base fragment's handleError.
     */
    private fun handleActionState(state: FooderUserViewModel.RegisterActionState) {
        when (state.state) {
            is AsyncState.Init -> showLoading(false)
            is AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                navigateToNextPage(state.mustVerifyOTP)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.state.failed)
            }
        }
    }

    /**
     * The picker's selected code and the trimmed national number are joined with no separator
     * before getBackendNumber. For example, code "44" and number "7700900123" give "447700900123".
     */
    private fun getFullNumber(): String = PhoneUtils(
        requireView().findViewById<CountryCodePicker>(
            R.id.textInputLayoutCountryCode
        ).selectedCountryCode + getNumber()
    ).getBackendNumber()

    private fun getName(): String = requireView().findViewById<TextInputEditText>(R.id.editTextName).text.toString().trim()

    private fun getNumber(): String = requireView().findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()

    /**
     * Returns the year-month-day string saved by the date picker, not the displayed day-month-year
     * text.
     */
    private fun getDate(): String = dateFormatBackEnd

    private fun getEmail(): String = requireView().findViewById<TextInputEditText>(R.id.editTextEmail).text.toString().trim()

    private fun getPassword(): String = requireView().findViewById<TextInputEditText>(R.id.editTextPassword).text.toString().trim()

    /**
     * Sends the selected country's name, not its code.
     */
    private fun getNationality(): String =
        requireView().findViewById<CountryCodePicker>(R.id.textInputLayoutNationality).selectedCountryName

    private fun showLoading(show: Boolean) {
        // The Register button stays disabled while loading, which blocks repeat taps until the
        // state leaves Loading.
        requireView().findViewById<MaterialButton>(R.id.buttonRegister).isEnabled = !show

        when {
            show && loadingDialog == null -> loadingDialog = ProgressDialog(requireContext())
            show -> loadingDialog?.show()
            else -> loadingDialog?.dismiss()
        }
    }

    /**
     * The phone number for the OTP screen is rebuilt from the fields at this moment, so it matches
     * what is on screen when the result arrives.
     */
    private fun navigateToNextPage(mustVerifyOTP: Boolean) {
        if (mustVerifyOTP)
            findNavController().navigate(
                RegisterFooderFragmentDirections.redirectToVerifyOTPFragment(
                    getFullNumber(),
                    isFooderRegister = true
                )
            )
        else {
            (activity as? FooderUserActivity)?.onRegisterSuccess()
        }
    }

    /**
     * Each Link matches its string within textViewMessage's text and makes that span a blue,
     * underlined tap target.
     */
    private fun setUpConsentViews() {

            val termsLink: Link = Link(getString(R.string.register_terms_condition_text))
                .setTextColor(Color.BLUE)
                .setUnderlined(true).setOnClickListener {
                    // The context check skips the tap once the fragment is detached, because
                    // requireContext would throw there.
                    if (context != null) {
                        val intent = Intent(requireContext(), SettingsActivity::class.java)
                        // SettingsActivity gets a boolean extra that picks the page to show: terms
                        // here, the privacy policy in the second link.
                        intent.putExtra("openTermsAndConditions", true)
                        startActivity(intent)
                        // Replaces the default activity transition with a fade for this launch.
                        activity?.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }
                }
            requireView().findViewById<TextView>(R.id.textViewMessage).applyLinks(termsLink)
            val privacyPolicyLink: Link = Link(getString(R.string.register_privacy_policy_text))
                .setTextColor(Color.BLUE)
                .setUnderlined(true).setOnClickListener {
                    if (context != null) {
                        val intent = Intent(requireContext(), SettingsActivity::class.java)
                        intent.putExtra("openPrivacyPolicy", true)
                        startActivity(intent)
                        activity?.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }
                }
            // This is the second applyLinks call on the same TextView, so both links end up on the
            // one consent message.
            requireView().findViewById<TextView>(R.id.textViewMessage).applyLinks(privacyPolicyLink)
    }


}
