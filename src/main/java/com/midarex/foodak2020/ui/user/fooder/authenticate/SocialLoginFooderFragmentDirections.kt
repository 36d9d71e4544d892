/*
 * Builds the navigation directions that can be taken from the social-login fooder screen, each
 * pairing an action id with the arguments that action carries. Most routes wrap a bare action id
 * in ActionOnlyNavDirections. The register-fooder route carries a flag and an optional user body
 * through a private data class that writes them into a Bundle. The OTP, edit-guest and
 * fooder-profile routes are handed on to UserNavGraphDirections. The private constructor leaves
 * the companion functions as the only way in.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R
import com.midarex.foodak2020.UserNavGraphDirections
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.user.UserRequestBody
import java.io.Serializable

class SocialLoginFooderFragmentDirections private constructor() {
  /**
   * A data class gives value equality, so two directions with the same flag and body compare
   * equal; its defaults match those of the companion factory.
   */
  private data class RedirectToRegisterFooderFragment(
    val isSocialRegister: Boolean = false,
    val userBody: UserRequestBody? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.redirectToRegisterFooderFragment

    /**
     * The receiving screen must read the same key strings, "isSocialRegister" and "userBody", or
     * it will see missing arguments.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isSocialRegister", this.isSocialRegister)
      // The check is made on the class, not on the instance, so a null userBody is still stored
      // under the key; if the class is neither Parcelable nor Serializable, no userBody entry is
      // written at all.
      if (Parcelable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
        result.putParcelable("userBody", this.userBody as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
        result.putSerializable("userBody", this.userBody as Serializable?)
      }
      return result
    }
  }

  companion object {
    fun redirectToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectToLoginFragment)

    fun redirectToRegisterGuestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectToRegisterGuestFragment)

    fun redirectToRegisterFooderFragment(isSocialRegister: Boolean = false,
        userBody: UserRequestBody? = null): NavDirections =
        RedirectToRegisterFooderFragment(isSocialRegister, userBody)

    fun redirectHomeActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectHomeActivity)

    /**
     * All five arguments are passed on in the same order, so this call gives the same directions
     * as the graph-level action.
     */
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
