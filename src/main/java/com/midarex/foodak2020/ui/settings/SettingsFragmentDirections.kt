/*
 * Supplies the navigation actions from the settings screen, none of which take arguments. Each
 * factory wraps one action id in ActionOnlyNavDirections, and the private constructor leaves the
 * companion as the only entry point.
 */
package com.midarex.foodak2020.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R

class SettingsFragmentDirections private constructor() {
  companion object {
    fun actionToAboutUsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.actionToAboutUsFragment)

    fun actionToPrivacyPolicyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.actionToPrivacyPolicyFragment)

    fun actionToTermsAndConditionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.actionToTermsAndConditionsFragment)
  }
}
