/*
 * Carries the fooder profile screen's one argument, an optional FoodersProfile, in a Bundle under
 * the key "profile". toBundle writes it as Parcelable or Serializable, chosen by the
 * FoodersProfile class. fromBundle reads the key back, including from a bundle like the one
 * FooderProfileActivity passes to setGraph.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

import java.io.Serializable

data class FooderProfileFragmentArgs(val profile: FoodersProfile?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
            result.putParcelable("profile", this.profile as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
            result.putSerializable("profile", this.profile as Serializable?)
        } else {
            throw UnsupportedOperationException(FoodersProfile::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FooderProfileFragmentArgs {
            // Setting the class loader lets the stored profile be rebuilt with the app's own
            // classes when the value is read.
            bundle.classLoader = FooderProfileFragmentArgs::class.java.classLoader
            val __profile : FoodersProfile?
            if (bundle.containsKey("profile")) {
                if (Parcelable::class.java.isAssignableFrom(FoodersProfile::class.java) ||
                        Serializable::class.java.isAssignableFrom(FoodersProfile::class.java)) {
                    // The cast allows null because the argument is declared nullable.
                    __profile = bundle.get("profile") as FoodersProfile?
                } else {
                    throw UnsupportedOperationException(FoodersProfile::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"profile\" is missing and " +
                        "does not have an android:defaultValue")
            }
            return FooderProfileFragmentArgs(__profile)
        }
    }
}
