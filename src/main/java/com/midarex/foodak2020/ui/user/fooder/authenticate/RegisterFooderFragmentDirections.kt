/*
 * Lists the navigation targets reachable from the register screen. Only
 * returnToFooderLoginFragment builds its own action ID. The other three forward to the shared
 * UserNavGraphDirections actions, so their destinations and argument handling live at graph level.
 * The private constructor leaves the companion functions as the only entry points.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class RegisterFooderFragmentDirections private constructor() {
    companion object{
        fun returnToFooderLoginFragment(): NavDirections{
            return ActionOnlyNavDirections(R.id.returnToFooderLoginFragment)
        }

        /**
         * All flags default to false, so a caller sets just the one for its flow: for example,
         * redirectToVerifyOTPFragment(phone, isFooderRegister = true) passes false for the other
         * three.
         */
        fun redirectToVerifyOTPFragment(
            phoneNumber: String,
            isGuestRegister: Boolean = false,
            isGuestUpdateNumber: Boolean = false,
            isFooderRegister: Boolean = false,
            isFooderForgetPassword: Boolean = false
        ): NavDirections{
            return UserNavGraphDirections.redirectToVerifyOTPFragment(
                phoneNumber,
                isGuestRegister,
                isGuestUpdateNumber,
                isFooderRegister,
                isFooderForgetPassword
            )
        }

        fun redirectToEditGuestFragment(): NavDirections{
            return UserNavGraphDirections.redirectToEditGuestFragment()
        }

        /**
         * A null profile is passed through unchanged.
         */
        fun redirectToFooderProfileFragment(profile: FoodersProfile?): NavDirections{
            return UserNavGraphDirections.redirectToFooderProfileFragment(profile)
        }

    }
}
