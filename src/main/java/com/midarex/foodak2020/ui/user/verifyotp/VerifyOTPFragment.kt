/*
 * Screen where the user enters a four-digit one-time code sent to the phone number in the
 * navigation arguments. The verify button checks the code locally and then asks VerifyOTPViewModel
 * to verify it. The resend button asks the same view model to send a new code. Two LiveData
 * streams report AsyncState results back to the screen. A successful resend starts a 30-second
 * CountDownTimer that controls when resend is allowed, and a successful verify routes onward based
 * on the argument flags. The single timer field is cancelled on verify success, on restart and
 * when the view is destroyed.
 */
package com.midarex.foodak2020.ui.user.verifyotp

import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.ui.user.guest.GuestUserActivity
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.underlined
import com.midarex.foodak2020.viewmodels.VerifyOTPViewModel
import kotlinx.android.synthetic.main.fragment_verify_otp.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VerifyOTPFragment : BaseFragment(R.layout.fragment_verify_otp, true) {
    /**
     * Carries phoneNumber plus flags that choose which flow runs after a successful verification.
     */
    private val data by navArgs<VerifyOTPFragmentArgs>()
    /**
     * At most one timer is kept; it is replaced on each successful resend and set to null once the
     * view is destroyed.
     */
    private var countDownTimer: CountDownTimer? = null
    private val eventLogger: EventLogger by inject()
    private val verifyOTPViewModel: VerifyOTPViewModel by viewModel()

    override fun setupViews(rootView: View) {
        toolbar.setupWithNavController(findNavController(), appBarConfiguration)
        // Both observers are tied to the view lifecycle, so state updates stop when the view is
        // destroyed.
        verifyOTPViewModel.verifyLiveData.observe(viewLifecycleOwner, Observer { handleActionState(it.state) })
        verifyOTPViewModel.resendActionLiveData.observe(viewLifecycleOwner, Observer { handleResendState(it.state) })

        pinEntryEditTextPin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires only when the length is exactly 4, so a longer paste does not hide the
                // keyboard.
                if (s?.length == 4) {
                    KeyboardUtils.hideKeyboard(requireActivity())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        buttonOTPResend.setOnClickListener {
            // While ticking, the label reads "00:ss" (for example "00:29"), so resend is accepted
            // only when the label is gone or after onFinish writes "00:00".
            if (textViewCountDown.isGone || textViewCountDown.text.toString() == "00:00")
                verifyOTPViewModel.resendOtp(data.phoneNumber, data.isFooderForgetPassword)
        }

        buttonVerify.setOnClickListener {
            // noErrorMessageShown also sets or clears the field error as a side effect before the
            // request is sent.
            if (noErrorMessageShown())
                verifyOTPViewModel.verifyOtp(data.phoneNumber, getOtp(), data.isFooderForgetPassword)
        }

        buttonOTPResend.text = getString(R.string.verify_number_button_resent).underlined()
        setPhoneNumberMessage(data.phoneNumber)
    }

    private fun setPhoneNumberMessage(number: String) {
        val phoneUtils = PhoneUtils(number)
        val message = SpannableStringBuilder(
            String.format(getString(R.string.verify_number_message), phoneUtils.formattedNumber)
        )

        // Bolds the first place the formatted number appears in the localized message.
        message.setSpan(
            StyleSpan(Typeface.BOLD),
            message.indexOf(phoneUtils.formattedNumber),
            message.indexOf(phoneUtils.formattedNumber) + phoneUtils.formattedNumber.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Each time the message is set, any previously typed code is cleared.
        pinEntryEditTextPin.setText("")
        textViewOtpSentLabel.text = message
    }

    private fun startCountDown() {
        // Cancelling first stops an older timer from also writing to the label.
        countDownTimer?.cancel()
        countDownTimer =
            object : CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
                override fun onTick(millisUntilFinished: Long) {
                    // Safe calls guard against the synthetic view being null if a tick arrives
                    // after teardown.
                    textViewCountDown?.run {
                        buttonOTPResend.setTextColor(ContextCompat.getColor(requireContext(), R.color.greyText))
                        // With the "ss" pattern, 29_400 ms left prints "29", giving "00:29". The
                        // duration is 30 s, so the minutes part stays "00".
                        text =
                            "00:${DateTimeFormat.forPattern(COUNTDOWN_FORMAT)
                                .print(DateTime(millisUntilFinished))}"
                    }
                }

                override fun onFinish() {
                    textViewCountDown?.run {
                        text = "00:00"
                        buttonOTPResend.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        // The pin field is hidden on expiry, and only a successful resend shows it
                        // again.
                        textInputLayoutPin.visibility = View.GONE
                    }
                }
            }

        countDownTimer?.start()
    }

    private fun handleActionState(state: AsyncState<String>) {
        when {
            state == AsyncState.Init -> showLoading(false)
            state == AsyncState.Loading -> showLoading(true)
            state is AsyncState.Loaded -> {
                // The countdown is stopped so it cannot keep updating the screen after navigation.
                showLoading(false); countDownTimer?.cancel()
                redirectToNextPage(state.result)
            }
            state is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    /**
     * Flags are checked in order and only the first true one acts. A null token is passed to the
     * reset screen as an empty string.
     */
    private fun redirectToNextPage(token: String?) {
        when {
            data.isFooderForgetPassword -> {
                findNavController().navigate(
                    VerifyOTPFragmentDirections.redirectToResetFragment(data.phoneNumber, token ?: "")
                )
            }
            // The safe cast means nothing happens if the host is some other activity.
            data.isFooderRegister -> {
                (activity as? FooderUserActivity)?.onRegisterSuccess()
            }
            data.isGuestUpdateNumber -> {
                showSuccessMessages(getString(R.string.personal_details_message_update_number_success))
                findNavController().navigate(VerifyOTPFragmentDirections.returnToEditGuestFragment())
            }
            data.isGuestRegister -> {
                eventLogger.logRegister(
                    "register_user_type",
                    EventLogger.EVENT_REGISTER_PROPERTY_REGISTER_USER_TYPE_VALUES[0]
                )
                (activity as? GuestUserActivity)?.endActivity()
            }
        }
    }

    private fun handleResendState(state: AsyncState<*>) {
        when {
            state == AsyncState.Init -> showLoading(false)
            state == AsyncState.Loading -> showLoading(true)
            // A new code was sent, so the countdown restarts and both the countdown and the pin
            // field become visible.
            state is AsyncState.Loaded -> {
                startCountDown()
                textViewCountDown.isVisible = true
                textInputLayoutPin.isVisible = true
                showLoading(false)
            }
            state is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    /**
     * Returns true when the trimmed code has at least 4 characters. Empty gives the "missing"
     * error, and 1–3 characters (for example "12") give the "invalid" error. Otherwise the error
     * is cleared.
     */
    private fun noErrorMessageShown(): Boolean {
        var errorMessageShown = false

        when {
            getOtp().isEmpty() -> {
                textInputLayoutPin.error = getString(R.string.verify_number_otp_missing)
                errorMessageShown = true
            }
            getOtp().length < 4 -> {
                textInputLayoutPin.error = getString(R.string.verify_number_otp_invalid)
                errorMessageShown = true
            }
            else -> textInputLayoutPin.error = null
        }

        return !errorMessageShown
    }

    private fun getOtp(): String {
        // Trimming keeps surrounding spaces from counting toward the length checks.
        return pinEntryEditTextPin.text.toString().trim()
    }

    override fun onDestroyView() {
        // Cancelling here stops ticks from reaching views that no longer exist.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    private fun showLoading(shouldShow: Boolean) {
        // Only the verify button is disabled while loading; the resend button stays clickable.
        progressBar.isVisible = shouldShow
        buttonVerify.isEnabled = !shouldShow
    }

    companion object {
        const val COUNTDOWN_FORMAT = "ss"
        const val COUNTDOWN_DURATION = 30_000L
        const val COUNTDOWN_INTERVAL = 1_000L
    }
}
