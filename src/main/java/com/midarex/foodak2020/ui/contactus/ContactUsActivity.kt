/*
 * Screen where a user sends a feedback message made of a subject, a body and a phone number, or
 * opens a Freshchat support conversation. setupViews wires everything: it initialises Freshchat,
 * observes the user to prefill the number, observes the view model's action state and attaches the
 * click and text listeners. On send, validateFields reads the trimmed inputs through computed
 * properties and sets field errors. If the inputs pass, sendFeedback is called with the joined
 * full number, and the resulting ContactState drives loading, success or error display in
 * handleActionState. currentUser is set by loadUserDetails and later read by the chat button.
 */
package com.midarex.foodak2020.ui.contactus

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker
import com.hbb20.CCPCountry
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Contact Us Activity - allows users to send feedback or open a support chat
 */
class ContactUsActivity : BaseActivity(R.layout.activity_contact_us) {

    /**
     * Koin supplies this view model; its actionStateLiveData delivers ContactState values that
     * handleActionState renders.
     */
    private val contactUsViewModel: ContactUsViewModel by viewModel()
    private val eventLogger: EventLogger by inject()

    /**
     * Stays null until userLiveData emits a non-null user; while null, the chat button sets no
     * first name on the Freshchat user.
     */
    private var currentUser: User? = null

    override fun setupViews() {

        // Initialise freshchat
        val freshChatConfig = FreshchatConfig(
            "YOUR_FRESHCHAT_APP_ID",
            "YOUR_FRESHCHAT_APP_KEY"
        )
        // The domain is set on the config before init, so the SDK starts with it.
        freshChatConfig.domain = "msdk.freshchat.com"
        Freshchat.getInstance(applicationContext).init(freshChatConfig)

        // Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setToolbar(toolbar, true)
        findViewById<TextView>(R.id.textViewToolbarTitle).text = getString(R.string.contact_us_title)

        // Observe user object
        userViewModel.userLiveData.observe(this, {
            // Null emissions are skipped, so details already loaded stay on screen.
            it?.also { user ->
                loadUserDetails(user)
            }
        })

        // Action state
        contactUsViewModel.actionStateLiveData.observe(this, EventObserver {
            handleActionState(it)
        })

        // Send
        findViewById<MaterialButton>(R.id.buttonSend).setOnClickListener {
            // validateFields checks every field and sets each error before returning, so all
            // problems show at once rather than one per tap.
            if (validateFields()) {
                // Send logs index 1 of the CTA selection values; the chat button logs index 0.
                eventLogger.logContactUs(
                    "cta_selection",
                    EventLogger.EVENT_CONTACT_US_PROPERTY_CTA_SELECTION_VALUES[1]
                )
                // fullNumber joins the picker's dial code with the typed number, while subject and
                // body are sent trimmed.
                contactUsViewModel.sendFeedback(fullNumber, subject, body)
            }
        }

        // Remove error when number is changed
        findViewById<TextInputEditText>(R.id.editTextNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An error disappears as soon as the user edits the field and is set again only on
                // the next send attempt.
                findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Remove error when subject is changed
        findViewById<TextInputEditText>(R.id.editTextSubject).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextInputLayout>(R.id.textInputLayoutSubject).error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Remove error when body is changed
        findViewById<TextInputEditText>(R.id.editTextBody).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextInputLayout>(R.id.textInputLayoutBody).error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Chat
        findViewById<MaterialButton>(R.id.buttonChat).setOnClickListener {
            eventLogger.logContactUs(
                "cta_selection",
                EventLogger.EVENT_CONTACT_US_PROPERTY_CTA_SELECTION_VALUES[0]
            )
            // The SDK's current user is read, updated, then assigned back before conversations
            // open, so the chat sees the new name and phone.
            val freshChatUser = Freshchat.getInstance(applicationContext).user
            // Set User name
            currentUser?.also {
                freshChatUser.firstName = it.nickname
            }
            // Freshchat gets the picker's region code and the raw typed text, which is not
            // trimmed, unlike the number property.
            freshChatUser.setPhone(
                findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode,
                findViewById<TextInputEditText>(R.id.editTextNumber).text.toString()
            )
            Freshchat.getInstance(applicationContext).user = freshChatUser
            Freshchat.showConversations(applicationContext)
        }

        // The title is set statically on CCPCountry, so it applies to country dialogs opened after
        // this call.
        CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))

    }

    /**
     * Load user details to the screen
     * @param user user object
     */
    private fun loadUserDetails(user: User) {
        // Stored even for guests, so the chat button can still use the nickname.
        currentUser = user
        // Only non-guest users get their number prefilled and locked; guests type a number
        // themselves.
        if (!user.guest) {
            // A missing phone number is parsed as an empty string.
            val utils = PhoneUtils(user.phoneNumber ?: "")

            val textInputEditText = findViewById<TextInputEditText>(R.id.editTextNumber)
            // The national part goes in the text field and the dial code into the picker, which is
            // the same split that fullNumber joins back together.
            textInputEditText.setText(utils.getNationalNumber())
            findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).setCountryForPhoneCode(utils.getCountryCode())
            // The overlay is shown, and the picker and field are disabled and made unfocusable so
            // the prefilled number cannot be edited; the colours then restyle the locked field.
            findViewById<View>(R.id.disableView).visibility = View.VISIBLE
            findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).isEnabled = false
            findViewById<TextInputEditText>(R.id.editTextNumber).isEnabled = false
            findViewById<TextInputEditText>(R.id.editTextNumber).isFocusable = false
            findViewById<TextInputEditText>(R.id.editTextNumber).isFocusableInTouchMode = false
            findViewById<TextInputEditText>(R.id.editTextNumber).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.hintTextColor
                )
            )
            findViewById<TextInputLayout>(R.id.textInputLayoutNumber).setBoxBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.background
                )
            )
        }
    }

    /**
     * Recomputed on each read from the current views. For example, a selected code of 44 and typed
     * 7700900123 become 447700900123 before PhoneUtils converts it to the backend form.
     */
    private val fullNumber
        get() = PhoneUtils(
            findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryCode + number
        ).getBackendNumber()

    /**
     * Trimming makes whitespace-only input count as blank in validateFields.
     */
    private val subject
        get() = findViewById<TextInputEditText>(R.id.editTextSubject).text.toString().trim()

    private val body
        get() = findViewById<TextInputEditText>(R.id.editTextBody).text.toString().trim()

    private val number
        get() = findViewById<TextInputEditText>(R.id.editTextNumber).text.toString().trim()

    /**
     * Validate entered number
     * @param number number input by the user
     * @return true if the entered number is valid, else false
     */
    private fun validatePhoneNumber(number: String): Boolean {
        // The number is parsed against the picker's region, so digits typed without a country code
        // resolve to the selected country; any parse failure counts as invalid.
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        return try {
            val phoneNumber = phoneNumberUtil.parse(
                number,
                findViewById<CountryCodePicker>(R.id.textInputLayoutCountryCode).selectedCountryNameCode
            )
            // libphonenumber checks the parsed number's length and prefix against that region's
            // metadata.
            phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * @return true if inputs are valid else false
     */
    private fun validateFields(): Boolean {

        // The three checks run in order (body, subject, number) without short-circuiting, and any
        // failure sets the flag.
        var errorFlag = false

        if (body.isBlank()) {
            errorFlag = true
            findViewById<TextInputLayout>(R.id.textInputLayoutBody).error =
                getString(R.string.contact_us_err_body)
        } else {
            findViewById<TextInputLayout>(R.id.textInputLayoutBody).error = null
        }

        if (subject.isBlank()) {
            errorFlag = true
            findViewById<TextInputLayout>(R.id.textInputLayoutSubject).error =
                getString(R.string.contact_us_err_subject)
        } else {
            findViewById<TextInputLayout>(R.id.textInputLayoutSubject).error = null
        }

        // A blank number gets the "missing" message; only a non-blank number is parsed, and a
        // failed parse gets the "invalid" message.
        if (number.isBlank()) {
            errorFlag = true
            findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
                getString(R.string.personal_details_error_message_number_missing)
        } else if (validatePhoneNumber(number)) {
            findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error = null
        } else {
            errorFlag = true
            findViewById<TextInputLayout>(R.id.textInputLayoutNumber).error =
                getString(R.string.personal_details_error_message_number_invalid)
        }

        return !errorFlag

    }

    /**
     * Handle [ContactState] changes
     * @param contactState the state of sending feedback
     */
    private fun handleActionState(contactState: ContactState) {
        // Init and Loading only toggle the loading state, Loaded resets the message fields and
        // confirms success, and Failed hands the error to handleError.
        when (val state = contactState.state) {
            is AsyncState.Init -> showLoading(false)
            is AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {

                showLoading(false)

                // Empty body and subject
                findViewById<TextInputEditText>(R.id.editTextSubject).setText("")
                findViewById<TextInputEditText>(R.id.editTextBody).setText("")

                showSuccessMessages(getString(R.string.contact_us_msg_success))

            }
            is AsyncState.Failed -> {

                showLoading(false)

                // The failure is passed on together with state.action.
                handleError(state.failed, state.action)

            }
        }

    }

    /**
     * @param shouldShow true if loading has to be shown, else false
     */
    private fun showLoading(shouldShow: Boolean) {
        // While loading, the progress animation shows and the three inputs plus the send button
        // are disabled, which blocks a second submission; the chat button is left enabled.
        findViewById<LottieAnimationView>(R.id.progressBar).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        findViewById<TextInputEditText>(R.id.editTextSubject).isEnabled = !shouldShow
        findViewById<TextInputEditText>(R.id.editTextBody).isEnabled = !shouldShow
        findViewById<TextInputEditText>(R.id.editTextNumber).isEnabled = !shouldShow
        findViewById<MaterialButton>(R.id.buttonSend).isEnabled = !shouldShow
    }
}
