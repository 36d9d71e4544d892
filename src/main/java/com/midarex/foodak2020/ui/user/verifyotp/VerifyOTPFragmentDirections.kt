/*
 * Builds the navigation actions the OTP verification screen can fire. The reset action packs a
 * phone number and a token into its own Bundle, and the edit-guest return action carries no
 * arguments. The rest delegate to UserNavGraphDirections with the same parameters. The private
 * constructor leaves the companion factories as the only entry point.
 */
package com.midarex.foodak2020.ui.user.verifyotp

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class VerifyOTPFragmentDirections private constructor() {
    /**
     * Being a data class, two instances with equal phone number and token compare equal.
     */
    private data class RedirectToResetFragment(val phoneNumber: String, val token: String) : NavDirections {
        override fun getActionId(): Int = R.id.redirectToResetFragment

        override fun getArguments(): Bundle {
            return Bundle().apply {
                // The outer this is named explicitly inside the apply block. The receiving screen
                // must read these same key strings.
                putString("phoneNumber", this@RedirectToResetFragment.phoneNumber)
                putString("token", this@RedirectToResetFragment.token)
            }
        }

    }

    companion object {
        /**
         * Fires the action with an empty argument bundle.
         */
        fun returnToEditGuestFragment(): NavDirections = ActionOnlyNavDirections(R.id.returnToEditGuestFragment)

        fun redirectToResetFragment(phoneNumber: String, token: String): NavDirections =
            RedirectToResetFragment(
                phoneNumber,
                token
            )

        /**
         * Only the phone number is required. The four flags default to false, as in
         * VerifyOTPFragmentArgs, and are handed on in the same order.
         */
        fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false, isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false, isFooderForgetPassword: Boolean = false): NavDirections = UserNavGraphDirections.redirectToVerifyOTPFragment(
            phoneNumber, isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)

        fun redirectToEditGuestFragment(): NavDirections = UserNavGraphDirections.redirectToEditGuestFragment()

        /**
         * The profile may be null and is passed on as given.
         */
        fun redirectToFooderProfileFragment(profile: FoodersProfile?): NavDirections = UserNavGraphDirections.redirectToFooderProfileFragment(profile)
    }
}
