/*
 * Turns this screen's navigation actions into `NavDirections` by delegating each one to
 * `UserNavGraphDirections`. This lets the password screen reach destinations defined at graph
 * level. The private constructor leaves the companion functions as the only entry points.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import androidx.navigation.NavDirections
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class ForgotPasswordFragmentDirections private constructor() {
  companion object {
    /**
     * Every flag defaults to false, so each caller sets only its own flow. For example,
     * forgot-password passes `isFooderForgetPassword = true` and leaves the other three false.
     */
    fun redirectToVerifyOTPFragment(
      phoneNumber: String,
      isGuestRegister: Boolean = false,
      isGuestUpdateNumber: Boolean = false,
      isFooderRegister: Boolean = false,
      isFooderForgetPassword: Boolean = false
    ): NavDirections = UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber = phoneNumber,
        isGuestRegister = isGuestRegister, isGuestUpdateNumber = isGuestUpdateNumber,
        isFooderRegister = isFooderRegister, isFooderForgetPassword = isFooderForgetPassword)

    fun redirectToEditGuestFragment(): NavDirections =
        UserNavGraphDirections.redirectToEditGuestFragment()

    fun redirectToFooderProfileFragment(profile: FoodersProfile): NavDirections =
        UserNavGraphDirections.redirectToFooderProfileFragment(profile)
  }
}
