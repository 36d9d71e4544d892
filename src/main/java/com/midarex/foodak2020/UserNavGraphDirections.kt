/*
 * Builds NavDirections objects for the three global actions of the user navigation graph. The
 * public entry points are the companion factory functions. Each action with arguments has a
 * private data class that packs its fields into a Bundle, keyed by the argument names the target
 * destination reads. The redirect to the edit-guest screen carries no arguments.
 */
package com.midarex.foodak2020

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import java.io.Serializable

class UserNavGraphDirections private constructor() {
  /**
   * The four flags default to false, and getArguments always writes all five keys, so the target
   * never finds a flag missing.
   */
  private data class RedirectToVerifyOTPFragment(
    val phoneNumber: String,
    val isGuestRegister: Boolean = false,
    val isGuestUpdateNumber: Boolean = false,
    val isFooderRegister: Boolean = false,
    val isFooderForgetPassword: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.redirectToVerifyOTPFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("phoneNumber", this.phoneNumber)
      result.putBoolean("isGuestRegister", this.isGuestRegister)
      result.putBoolean("isGuestUpdateNumber", this.isGuestUpdateNumber)
      result.putBoolean("isFooderRegister", this.isFooderRegister)
      result.putBoolean("isFooderForgetPassword", this.isFooderForgetPassword)
      return result
    }
  }

  private data class RedirectToFooderProfileFragment(
    val profile: FoodersProfile?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.redirectToFooderProfileFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The runtime check decides how the profile is stored. Parcelable is tried before
      // Serializable, so a class implementing both is stored as Parcelable. A null profile is
      // stored as null under "profile".
      if (Parcelable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
        result.putParcelable("profile", this.profile as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
        result.putSerializable("profile", this.profile as Serializable?)
      } else {
        // This is thrown each time getArguments runs, not when the directions object is created.
        throw UnsupportedOperationException(FoodersProfile::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun redirectToVerifyOTPFragment(
      phoneNumber: String,
      isGuestRegister: Boolean = false,
      isGuestUpdateNumber: Boolean = false,
      isFooderRegister: Boolean = false,
      isFooderForgetPassword: Boolean = false
    ): NavDirections = RedirectToVerifyOTPFragment(phoneNumber, isGuestRegister,
        isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)

    /**
     * ActionOnlyNavDirections returns an empty Bundle, so only the action id matters here.
     */
    fun redirectToEditGuestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectToEditGuestFragment)

    fun redirectToFooderProfileFragment(profile: FoodersProfile?): NavDirections =
        RedirectToFooderProfileFragment(profile)
  }
}
