/*
 * Final step of a phone-based password reset. The phone number and token arrive as navigation
 * arguments, and the user enters a new password. A non-blank password is sent with both arguments
 * to `PasswordViewModel.resetPassword`. `resetActionLiveData` reports progress, and on success the
 * screen returns to the fooder login screen and shows a confirmation message.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupWithNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.viewmodels.PasswordViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ResetPasswordFragment : BaseFragment(
    R.layout.fragment_reset_password,
    true
) {

    private val passwordViewModel by viewModel<PasswordViewModel>()
    /**
     * `navArgs` builds this lazily from the fragment arguments, so a missing `phoneNumber` or
     * `token` throws on first access, which happens in the reset click handler.
     */
    private val data: ResetPasswordFragmentArgs by navArgs()

    /**
     * Trimming removes outer spaces from the password that is sent, so "  secret " becomes
     * "secret".
     */
    private val password: String
        get() {
            return requireView().findViewById<TextInputEditText>(R.id.editTextNewPassword).text.toString()
                .trim()
        }

    override fun setupViews(rootView: View) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setupWithNavController(findNavController(), appBarConfiguration)

        passwordViewModel.resetActionLiveData.observe(viewLifecycleOwner, Observer {
            handleActionState(it.state)
        })

        requireView().findViewById<MaterialButton>(R.id.buttonReset).setOnClickListener {
            // The only rule enforced here is non-blank. No length or character rules are checked
            // before the request.
            if (validatePassword()) {
                passwordViewModel.resetPassword(
                    number = data.phoneNumber,
                    token = data.token,
                    password = password
                )
            }
        }

    }

    /**
     * `Loaded` ends loading and leaves the screen, `Failed` hands the error to `handleError`, and
     * unknown states do nothing.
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
                onPasswordSuccessfullyChanged()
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
     * Sets the "missing" error on the layout for a blank password and clears it otherwise, so a
     * corrected entry stops showing the old message.
     */
    private fun validatePassword(): Boolean {
        var hasError = false

        when {
            password.isBlank() -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNewPassword).error =
                    getString(R.string.password_field_msg_err_missing)

                hasError = true
            }
            else -> {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNewPassword).error =
                    null
            }
        }

        return !hasError
    }

    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        // Disabling the reset button while loading prevents a second reset request for the same
        // token.
        requireView().findViewById<MaterialButton>(R.id.buttonReset).isEnabled = !shouldShow
    }

    /**
     * Navigation back to login happens first, and the success message is requested after it.
     */
    private fun onPasswordSuccessfullyChanged() {
        findNavController().navigate(ResetPasswordFragmentDirections.returnToLoginFooderFragment())
        showSuccessMessages(getString(R.string.password_changed_successfully))
    }
}
