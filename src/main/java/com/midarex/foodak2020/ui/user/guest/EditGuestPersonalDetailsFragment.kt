/*
 * Lets a guest user edit their nickname and open the phone-number update screen. setupViews wires
 * two LiveData streams. User data fills the name field and splits the stored phone number into a
 * national number and a country code. The update state drives the progress bar and error handling,
 * and on success it ends the host GuestUserActivity. The Done button calls updateName only after
 * validateName passes, and it sends the trimmed text from name.
 */
package com.midarex.foodak2020.ui.user.guest

import android.view.View

import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController

import com.hbb20.CCPCountry
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import com.midarex.foodak2020.viewmodels.UserViewModel

import kotlinx.android.synthetic.main.fragment_guest_personal_details.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class EditGuestPersonalDetailsFragment : BaseFragment(R.layout.fragment_guest_personal_details, true) {

    private val guestUserViewModel: GuestUserViewModel by viewModel()
    private val userViewModel: UserViewModel by viewModel()

    override fun setupViews(rootView: View) {
        toolbar.setupWithNavController(findNavController(), appBarConfiguration)
        //observers
        userViewModel.userLiveData.observe(this) { showUserDetails(it) }
        // Both streams are observed with the fragment itself as lifecycle owner, so updates stop
        // when the fragment is destroyed rather than when its view is.
        guestUserViewModel.updateUserLiveData.observe(this) { handleActionState(it.state) }

        //clicks
        buttonDone.setOnClickListener {
            if (validateName()) guestUserViewModel.updateName(name)
        }
        buttonChangePhoneNumber.setOnClickListener {
            findNavController().navigate(EditGuestPersonalDetailsFragmentDirections.redirectToUpdateNumberFragment())
        }

        CCPCountry.setDialogTitle(getString(R.string.register_select_country_code))
    }

    private fun showUserDetails(user: User?) {
        editTextName.setText(user?.nickname)
        //show phone number
        val phone = PhoneUtils(user?.phoneNumber ?: "")
        // A missing phone number is parsed as an empty string, so PhoneUtils decides which
        // national number and country code come out.
        editTextNumber.setText(phone.nationalNumber)
        textInputLayoutCountryCode.setCountryForPhoneCode(phone.countryCode)
    }

    /**
     * Check name
     */
    private fun validateName(): Boolean {
        // Because name is already trimmed, a name made only of spaces counts as blank and is
        // rejected.
        if (name.isBlank()) {
            textInputLayoutName.error = getString(R.string.personal_details_error_message_name_missing)
            return false
        } else {
            textInputLayoutName.error = null
            return true
        }
    }

    private fun handleActionState(state: AsyncState<User>) {
        when (state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                // The as? cast yields null when the host is not a GuestUserActivity, so in that
                // case a successful update only hides the progress bar.
                showLoading(false)
                (activity as? GuestUserActivity)?.endActivity()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    private val name: String
        get() {
            return editTextName.text.toString().trim()
        }

    /**
     * Function to disable ui
     */
    private fun showLoading(shouldShow: Boolean) {
        progressBar.visibility = if (shouldShow) View.VISIBLE else View.GONE
        buttonDone.isEnabled = !shouldShow
    }

}
