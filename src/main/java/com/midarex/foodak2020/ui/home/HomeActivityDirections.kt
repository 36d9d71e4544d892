/*
 * Gives the home screen its navigation actions by forwarding each call to UserNavGraphDirections.
 * The private constructor leaves the companion functions as the only way to use it.
 */
package com.midarex.foodak2020.ui.home

import androidx.navigation.NavDirections
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class HomeActivityDirections private constructor() {
    companion object {
        fun redirectToEditGuestFragment(): NavDirections = UserNavGraphDirections.redirectToEditGuestFragment()
        /**
         * Each flag defaults to false, so callers name only the one that applies; the flags are
         * passed on in the same order.
         */
        fun redirectToVerifyOTPFragment(
            phoneNumber: String, isGuestRegister: Boolean = false,
            isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false,
            isFooderForgetPassword: Boolean = false
        ): NavDirections =
            UserNavGraphDirections.redirectToVerifyOTPFragment(
                phoneNumber,
                isGuestRegister,
                isGuestUpdateNumber,
                isFooderRegister,
                isFooderForgetPassword
            )

        /**
         * Forwards the profile unchanged as the destination's argument.
         */
        fun redirectToFooderProfileFragment(profile: FoodersProfile): NavDirections =
            UserNavGraphDirections.redirectToFooderProfileFragment(profile)
    }
}
