/*
 * Exposes this fragment's navigation actions by passing each call straight to the factory of the
 * same name on UserNavGraphDirections, so the fragment can reach destinations defined on the user
 * graph.
 */
package com.midarex.foodak2020.ui.user.update

import androidx.navigation.NavDirections
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class UpdateNumberFragmentDirections private constructor() {
    companion object {
        /**
         * All four flags default to false, so a caller sets only the one for its flow, as
         * UpdateNumberFragment does with isGuestUpdateNumber.
         */
        fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false, isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false, isFooderForgetPassword: Boolean = false): NavDirections = UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber, isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)
        fun redirectToEditGuestFragment(): NavDirections = UserNavGraphDirections.redirectToEditGuestFragment()
        fun redirectToFooderProfileFragment(profile: FoodersProfile): NavDirections = UserNavGraphDirections.redirectToFooderProfileFragment(profile)
    }
}
