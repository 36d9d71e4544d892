/*
 * Carries the landing page's one navigation argument, scrollToRestaurants, between a Bundle and a
 * typed object: toBundle writes it under that key and fromBundle reads it back.
 */
package com.midarex.foodak2020.ui.landingpage

import android.os.Bundle
import androidx.navigation.NavArgs

data class LandingPageFragmentArgs(
    val scrollToRestaurants: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("scrollToRestaurants", this.scrollToRestaurants)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LandingPageFragmentArgs {
            bundle.classLoader = LandingPageFragmentArgs::class.java.classLoader
            val __scrollToRestaurants : Boolean
            // A missing key yields false, matching the constructor default.
            if (bundle.containsKey("scrollToRestaurants")) {
                __scrollToRestaurants = bundle.getBoolean("scrollToRestaurants")
            } else {
                __scrollToRestaurants = false
            }
            return LandingPageFragmentArgs(__scrollToRestaurants)
        }
    }
}
