/*
 * Hosts the settings navigation graph and can open the terms or privacy screen directly when it is
 * launched with the matching boolean extra. Up navigation first offers the event to the current
 * fragment. If that fragment does not consume it, the activity either takes the back-press path
 * when the intent has extras or pops the navigation stack.
 */
package com.midarex.foodak2020.ui.settings

import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.currentNavigationFragment

class SettingsActivity : BaseActivity(R.layout.activity_settings) {

    companion object {
        const val OPEN_T_C = "openTermsAndConditions"
        const val OPEN_PRIVACY_POLICY = "openPrivacyPolicy"
    }

    override fun setupViews() {
        val openTermsAndConditions = intent.getBooleanExtra(OPEN_T_C, false)
        val openPrivacyPolicy = intent.getBooleanExtra(OPEN_PRIVACY_POLICY, false)
        val rootController = findNavController(R.id.navHostFragment)
        // Popping up to settingsFragment inclusively removes the settings list, so the screen
        // opened directly is the root of the stack. If both flags are true, the terms screen wins.
        val rootOptions = NavOptions.Builder().setPopUpTo(R.id.settingsFragment, true).build()
        if(openTermsAndConditions) {
            rootController.navigate(SettingsFragmentDirections.actionToTermsAndConditionsFragment(), rootOptions)
        }else if(openPrivacyPolicy) {
            rootController.navigate(SettingsFragmentDirections.actionToPrivacyPolicyFragment(), rootOptions)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val currentFragment = supportFragmentManager.currentNavigationFragment
        // if the current fragment overrides back clicks and handles the event, stop here
        if (currentFragment != null && currentFragment.enableBackClickOverride)
            if (currentFragment.onBackPressed()) {
                return true
            }
        // Any extras at all, not only these two flags, send up navigation through onBackPressed
        // instead of the nav controller.
        return if (intent.extras != null) {
            onBackPressed()
            true
        } else {
            findNavController(R.id.navHostFragment).navigateUp()
        }
    }
}
