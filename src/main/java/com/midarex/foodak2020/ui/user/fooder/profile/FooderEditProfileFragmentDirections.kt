/*
 * Navigation directions for the edit profile screen. Two actions carry no arguments. Returning to
 * the profile screen carries an optional FoodersProfile through the private
 * ReturnToFooderProfileFragment. The remaining methods forward to UserNavGraphDirections.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

import java.io.Serializable

class FooderEditProfileFragmentDirections private constructor() {
    companion object {
        fun returnToFooderProfileFragment(profile: FoodersProfile?): NavDirections = ReturnToFooderProfileFragment(profile)

        fun redirectToUpdateNumberFragment(): NavDirections = ActionOnlyNavDirections(R.id.redirectToUpdateNumberFragment)

        fun redirectToChangePasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.redirectToChangePasswordFragment)

        fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false, isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false, isFooderForgetPassword: Boolean = false) = UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber, isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)

        fun redirectToEditGuestFragment() = UserNavGraphDirections.redirectToEditGuestFragment()

        fun redirectToFooderProfileFragment(profile: FoodersProfile?) = UserNavGraphDirections.redirectToFooderProfileFragment(profile)
    }

    /**
     * As a data class, two instances holding equal profiles compare equal and share a hash code.
     */
    private data class ReturnToFooderProfileFragment(val
            profile: FoodersProfile?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.returnToFooderProfileFragment
        override fun getArguments(): Bundle {
                    val result = Bundle()
                    // The check is on the FoodersProfile class, not on the instance, so every call
                    // takes the same branch. Parcelable is tried first. A null profile is still
                    // stored, as a null value under "profile". If the class were neither
                    // Parcelable nor Serializable, getArguments would throw
                    // UnsupportedOperationException.
                    if (Parcelable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
                        result.putParcelable("profile", this.profile as Parcelable?)
                    } else if (Serializable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
                        result.putSerializable("profile", this.profile as Serializable?)
                    } else {
                        throw UnsupportedOperationException(FoodersProfile::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
                    }
                    // The returned Bundle always has exactly one entry, "profile", which
                    // FooderProfileFragmentArgs.fromBundle reads back.
                    return result
                }
    }
}
