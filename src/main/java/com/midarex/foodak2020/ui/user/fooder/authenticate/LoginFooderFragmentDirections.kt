/*
 * Builds the NavDirections objects that LoginFooderFragment passes to its NavController, with one
 * factory for each action leaving the login screen. The private constructor leaves the companion
 * object as the only entry point. Registration carries its arguments in a Bundle, and
 * forgot-password and home use actions without arguments. The remaining three factories delegate
 * to the graph-wide actions in UserNavGraphDirections.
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

class LoginFooderFragmentDirections private constructor() {
  /**
   * As a data class, two instances with equal arguments compare equal.
   */
  private data class RedirectToRegisterFooderFragment(
    val isSocialRegister: Boolean = false,
    val userBody: UserRequestBody? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.redirectToRegisterFooderFragment

    /**
     * The Bundle keys must match the argument names declared for the register destination, which
     * reads the values back under those names.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isSocialRegister", this.isSocialRegister)
      // The check inspects the UserRequestBody class rather than the value, so every call takes
      // the same branch, and a null userBody is still stored under the key; if the class were
      // neither Parcelable nor Serializable, no userBody entry would be written.
      if (Parcelable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
        result.putParcelable("userBody", this.userBody as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
        result.putSerializable("userBody", this.userBody as Serializable?)
      }
      return result
    }
  }

  companion object {
    /**
     * Both arguments have defaults, so the login screen's call without arguments gives
     * isSocialRegister false and no userBody.
     */
    fun redirectToRegisterFooderFragment(isSocialRegister: Boolean = false,
        userBody: UserRequestBody? = null): NavDirections =
        RedirectToRegisterFooderFragment(isSocialRegister, userBody)

    fun redirectToForgetPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectToForgetPasswordFragment)

    fun redirectHomeActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.redirectHomeActivity)

    /**
     * Forwards every argument unchanged to the global action, and each flag defaults to false.
     */
    fun redirectToVerifyOTPFragment(phoneNumber: String, isGuestRegister: Boolean = false,
        isGuestUpdateNumber: Boolean = false, isFooderRegister: Boolean = false,
        isFooderForgetPassword: Boolean = false): NavDirections =
        UserNavGraphDirections.redirectToVerifyOTPFragment(phoneNumber,
        isGuestRegister, isGuestUpdateNumber, isFooderRegister,
        isFooderForgetPassword)

    fun redirectToEditGuestFragment(): NavDirections =
        UserNavGraphDirections.redirectToEditGuestFragment()

    fun redirectToFooderProfileFragment(foodersProfiles: FoodersProfile?): NavDirections =
        UserNavGraphDirections.redirectToFooderProfileFragment(foodersProfiles)
  }
}
