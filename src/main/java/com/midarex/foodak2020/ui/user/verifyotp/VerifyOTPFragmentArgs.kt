/*
 * Carries a phone number and four mode flags to the OTP verification screen inside a Bundle.
 * toBundle writes each value under a key equal to its property name, and fromBundle reads them
 * back under the same keys. The key strings in both methods must stay identical, or a round trip
 * silently loses values.
 */
package com.midarex.foodak2020.ui.user.verifyotp

import android.os.Bundle
import androidx.navigation.NavArgs

data class VerifyOTPFragmentArgs(
    val phoneNumber: String,
    val isGuestRegister: Boolean = false,
    val isGuestUpdateNumber: Boolean = false,
    val isFooderRegister: Boolean = false,
    val isFooderForgetPassword: Boolean = false
) : NavArgs {

    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("phoneNumber", phoneNumber)
            putBoolean("isGuestRegister", isGuestRegister)
            putBoolean("isGuestUpdateNumber", isGuestUpdateNumber)
            putBoolean("isFooderRegister", isFooderRegister)
            putBoolean("isFooderForgetPassword", isFooderForgetPassword)
        }

    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VerifyOTPFragmentArgs {
            // Sets the class loader before any read, so the bundle's contents are unpacked with
            // this class's loader.
            bundle.setClassLoader(VerifyOTPFragmentArgs::class.java.classLoader)

            // Required Argument Handler
            val phoneNumber: String

            // A missing key and a key present with a null value both throw
            // IllegalArgumentException. Callers must therefore always supply a non-null phone
            // number.
            if (bundle.containsKey("phoneNumber")) {
                phoneNumber = bundle.getString("phoneNumber")
                    ?: throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }

            // Optional Arguments Handler
            val isGuestRegister = if(bundle.containsKey("isGuestRegister")){
                // Each flag falls back to false when its key is absent, matching the constructor
                // defaults. For example, a bundle holding only phoneNumber yields all four flags
                // false.
                bundle.getBoolean("isGuestRegister")
            } else {
                false
            }

            val isGuestUpdateNumber = if(bundle.containsKey("isGuestUpdateNumber")){
                bundle.getBoolean("isGuestUpdateNumber")
            } else {
                false
            }

            val isFooderRegister = if(bundle.containsKey("isFooderRegister")){
                bundle.getBoolean("isFooderRegister")
            } else {
                false
            }

            val isFooderForgetPassword = if(bundle.containsKey("isFooderForgetPassword")){
                bundle.getBoolean("isFooderForgetPassword")
            } else {
                false
            }

            // Arguments are passed by position, so their order must match the constructor's
            // parameter order.
            return VerifyOTPFragmentArgs(phoneNumber,isGuestRegister, isGuestUpdateNumber, isFooderRegister, isFooderForgetPassword)
        }
    }
}
