/*
 * Navigation directions for the change-password screen: a bare action back to the fooder
 * edit-profile screen, plus three graph-wide routes (OTP verification, guest editing and fooder
 * profile) whose arguments are passed unchanged to UserNavGraphDirections.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class ChangePasswordFragmentDirections private constructor() {
  companion object {
    /**
     * Used by ChangePasswordFragment after a successful change; it carries no arguments.
     */
    fun returnToFooderEditProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.returnToFooderEditProfileFragment)

    fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false,
        isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false,
        isFooderForgetPassword: Boolean = false): NavDirections =
        UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber,isGuestRegister,isGuestUpdateNumber,isFooderRegister,isFooderForgetPassword)

    fun redirectToEditGuestFragment(): NavDirections =
        UserNavGraphDirections.redirectToEditGuestFragment()

    fun redirectToFooderProfileFragment(
      profile: FoodersProfile?
    ): NavDirections =
        UserNavGraphDirections.redirectToFooderProfileFragment(profile)
  }
}
