/*
 * Wraps the global actions of UserNavGraphDirections so this fragment can reach OTP verification,
 * guest editing and a fooder profile. Every OTP flag defaults to false, so a caller sets only the
 * flow it starts. For example, guest registration passes the number and true for isGuestRegister.
 */
package com.midarex.foodak2020.ui.user.guest

import androidx.navigation.NavDirections
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class RegisterGuestFragmentDirections private constructor() {
  companion object {
    fun redirectToVerifyOTPFragment(
      phoneNumber: String,
      isGuestRegister: Boolean = false,
      isGuestUpdateNumber: Boolean = false,
      isFooderRegister: Boolean = false,
      isFooderForgetPassword: Boolean = false
    ): NavDirections  = UserNavGraphDirections.redirectToVerifyOTPFragment(
        phoneNumber,
        isGuestRegister,
        isGuestUpdateNumber,
        isFooderRegister,
        isFooderForgetPassword
      )

    /**
     * Takes no arguments and returns the graph's action directly.
     */
    fun redirectToEditGuestFragment(): NavDirections = UserNavGraphDirections.redirectToEditGuestFragment()

    fun redirectToFooderProfileFragment(profile: FoodersProfile): NavDirections = UserNavGraphDirections.redirectToFooderProfileFragment(profile)
  }
}
