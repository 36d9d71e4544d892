/*
 * Builds the NavDirections used to leave the fooder profile screen. One action is local to this
 * screen and is identified only by its own action id, while the other three pass their arguments
 * straight through to the shared UserNavGraphDirections factory. The private constructor leaves
 * the companion functions as the only way to get these objects.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class FooderProfileFragmentDirections private constructor() {
  companion object {
    fun redirectToFooderEditProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectToFooderEditProfileFragment)

    /**
     * All four flags default to false, so a call that passes only phoneNumber sends every flag as
     * false.
     */
    fun redirectToVerifyOTPFragment(
      phoneNumber: String,
      isGuestRegister: Boolean = false,
      isGuestUpdateNumber: Boolean = false,
      isFooderRegister: Boolean = false,
      isFooderForgetPassword: Boolean = false
    ): NavDirections = UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber,
        isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)

    fun redirectToEditGuestFragment(): NavDirections = UserNavGraphDirections.redirectToEditGuestFragment()

    fun redirectToFooderProfileFragment(profile: FoodersProfile?): NavDirections =
        UserNavGraphDirections.redirectToFooderProfileFragment(profile)
  }
}
