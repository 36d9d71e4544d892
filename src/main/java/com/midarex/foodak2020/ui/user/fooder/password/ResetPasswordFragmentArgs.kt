/*
 * Holds the two required string arguments for `ResetPasswordFragment`, the phone number and the
 * token. It converts them to and from a `Bundle` under the keys "phoneNumber" and "token". Both
 * must be present and non-null, or `fromBundle` throws `IllegalArgumentException`.
 */
package com.midarex.foodak2020.ui.user.fooder.password

import android.os.Bundle
import androidx.navigation.NavArgs

data class ResetPasswordFragmentArgs(
  val phoneNumber: String,
  val token: String
) : NavArgs {
  /**
   * Writes both keys, so passing the result to `fromBundle` yields an equal instance.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneNumber", this.phoneNumber)
    result.putString("token", this.token)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ResetPasswordFragmentArgs {
      // The class loader is set before any read so the bundle unparcels its contents with this
      // app's classes.
      bundle.classLoader = ResetPasswordFragmentArgs::class.java.classLoader
      // A missing key and a key holding null are told apart and reported with different messages.
      val __phoneNumber : String?
      if (bundle.containsKey("phoneNumber")) {
        __phoneNumber = bundle.getString("phoneNumber")
        if (__phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
      }
      // Checked only after `phoneNumber` succeeds, so a bundle missing both keys reports
      // `phoneNumber` first.
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
        if (__token == null) {
          throw IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue")
      }
      // Both values are known to be non-null here, so the constructor receives plain strings.
      return ResetPasswordFragmentArgs(__phoneNumber, __token)
    }
  }
}
