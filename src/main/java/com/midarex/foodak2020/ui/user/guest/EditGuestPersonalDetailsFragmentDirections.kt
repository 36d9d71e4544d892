/*
 * Builds the NavDirections used to leave the guest details screen. Two local actions are
 * identified by their action ids: one goes to the number-update screen and one returns to the
 * edit-guest screen. Three wrappers forward their arguments unchanged to UserNavGraphDirections.
 * Only the companion functions are reachable, because the constructor is private.
 */
package com.midarex.foodak2020.ui.user.guest

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class EditGuestPersonalDetailsFragmentDirections private constructor() {
  companion object {
    fun redirectToUpdateNumberFragment(): NavDirections = ActionOnlyNavDirections(R.id.redirectToUpdateNumberFragment)

    fun returnToEditGuestFragment(): NavDirections = ActionOnlyNavDirections(R.id.returnToEditGuestFragment)

    /**
     * Each omitted flag is sent as false.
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
