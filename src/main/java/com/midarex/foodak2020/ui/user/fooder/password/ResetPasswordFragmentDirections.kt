/*
 * Builds navigation directions out of the password reset screen. It has one local action back to
 * login, and three methods that forward to UserNavGraphDirections so that graph-wide actions can
 * be reached from here. The private constructor leaves the companion object as the only way in.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class ResetPasswordFragmentDirections private constructor() {
    companion object {
        fun returnToLoginFooderFragment(): NavDirections = ActionOnlyNavDirections(R.id.returnToLoginFooderFragment)

        /**
         * Every flag defaults to false, so callers pass only the flags that apply to their flow.
         */
        fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false, isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false, isFooderForgetPassword: Boolean = false) = UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber, isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)

        fun redirectToEditGuestFragment() = UserNavGraphDirections.redirectToEditGuestFragment()

        fun redirectToFooderProfileFragment(profile: FoodersProfile?) = UserNavGraphDirections.redirectToFooderProfileFragment(profile)
    }
}
