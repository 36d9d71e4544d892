/*
 * Lets a fooder change their password. The toolbar is tied to the NavController. Save first checks
 * both fields locally and then asks passwordViewModel.changePassword to do the work. The result
 * comes back through changeActionLiveData into handleActionState, which toggles the loading UI. On
 * success it shows a message and navigates back to edit-profile, and on failure it passes the
 * error to handleError. Field values are read from the view on each access, so they are only valid
 * while the view exists.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.viewmodels.PasswordViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ChangePasswordFragment : BaseFragment(R.layout.fragment_change_password,true) {

    /**
     * Resolved through Koin on first use, which happens in setupViews once the view exists.
     */
    private val passwordViewModel: PasswordViewModel by lazy { getViewModel<PasswordViewModel>() }

    override fun setupViews(rootView: View) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setupWithNavController(findNavController(),appBarConfiguration)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // handleActionState never touches a dead view.
        passwordViewModel.changeActionLiveData.observe(viewLifecycleOwner){handleActionState(it.state)}

        requireView().findViewById<MaterialButton>(R.id.buttonSave).setOnClickListener {
            if (noErrorMessageShown()){
                // The new password goes first and the old one second; swapping them would send the
                // wrong values.
                passwordViewModel.changePassword(newPassword,oldPassword)
            }
        }
    }

    /**
     * Both fields are always checked, with no early return, so each one shows or clears its own
     * error. For example, an empty new password and an old password of "abc" set the missing error
     * on the new field, clear the error on the old one, and return false.
     */
    private fun noErrorMessageShown(): Boolean {
        var errorShown = false

        if (newPassword.isEmpty()){
            errorShown = true
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNewPassword).error = getString(R.string.password_field_msg_err_missing)
        }else{
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutNewPassword).error = null

        }
        if (oldPassword.isEmpty()){
            errorShown = true
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutOldPassword).error = getString(R.string.password_field_msg_err_missing)

        }else{
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutOldPassword).error = null

        }

        return !errorShown
    }

    /**
     * Trimmed, so an input of "   " counts as empty and is rejected, and leading or trailing
     * spaces are never sent.
     */
    private val newPassword: String
        get() = requireView().findViewById<TextInputEditText>(R.id.editTextNewPassword).text.toString().trim()

    private val oldPassword: String
        get() = requireView().findViewById<TextInputEditText>(R.id.editTextOldPassword).text.toString().trim()

    private fun handleActionState(state: AsyncState<*>) {
        when(state) {
            AsyncState.Init-> showLoading(false)
            AsyncState.Loading-> showLoading(true)
            is AsyncState.Loaded<*>-> {
                showLoading(false)
                val msg = getString(R.string.password_changed_successfully)
                showSuccessMessages(msg)

                findNavController().navigate(ChangePasswordFragmentDirections.returnToFooderEditProfileFragment())
            }
            is AsyncState.Failed-> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    /**
     * Disabling Save while a request runs blocks repeat submissions; GONE removes the animation
     * from the layout instead of leaving blank space.
     */
    private fun showLoading(shouldShow: Boolean) {

        requireView().findViewById<MaterialButton>(R.id.buttonSave).apply {
            isEnabled = !shouldShow
        }
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).apply {
            visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }

}
