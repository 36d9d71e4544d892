/*
 * Carries the register screen's two navigation arguments in and out of an Android Bundle under the
 * keys "isSocialRegister" and "userBody". toBundle writes the flag, then stores the body as
 * Parcelable or Serializable depending on which interface UserRequestBody implements. fromBundle
 * reads both back and falls back to false and null for keys that are absent.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.midarex.foodak2020.models.user.UserRequestBody
import java.io.Serializable

data class RegisterFooderFragmentArgs(
    val isSocialRegister: Boolean = false,
    val userBody: UserRequestBody? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isSocialRegister", this.isSocialRegister)
        // The check is on the class, not the instance, so a null userBody is still written under
        // its key, and fromBundle later reads it back as null.
        if (Parcelable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
            result.putParcelable("userBody", this.userBody as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(UserRequestBody::class.java)) {
            result.putSerializable("userBody", this.userBody as Serializable?)
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegisterFooderFragmentArgs {
            // Setting the class loader lets the Bundle unmarshal the app's UserRequestBody class
            // rather than only framework types.
            bundle.classLoader = RegisterFooderFragmentArgs::class.java.classLoader
            val userBody: UserRequestBody?
            val isSocialRegister: Boolean
            if (bundle.containsKey("isSocialRegister")) {
                isSocialRegister = bundle.getBoolean("isSocialRegister")
            } else {
                isSocialRegister = false
            }
            if (bundle.containsKey("userBody")) {
                // The exception is thrown only when the key is present and the type implements
                // neither interface; a missing key just yields null.
                if (!Parcelable::class.java.isAssignableFrom(
                        UserRequestBody::class.java
                    ) && !Serializable::class.java.isAssignableFrom(
                        UserRequestBody::class.java
                    )
                ) {
                    throw UnsupportedOperationException(
                        UserRequestBody::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // The stored object is cast directly, so a value of some other type under this key
                // fails with ClassCastException.
                userBody = bundle.get("userBody") as UserRequestBody?
            } else {
                userBody = null
            }

            return RegisterFooderFragmentArgs(isSocialRegister, userBody)
        }
    }
}
