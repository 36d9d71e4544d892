/*
 * Builds the settings menu screen. It sets up the toolbar with an up arrow that triggers the
 * activity's back press and takes its title from the current navigation destination's label. It
 * also wires three rows to navigate to the about, terms and privacy screens through the directions
 * factories.
 */
package com.midarex.foodak2020.ui.settings

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    override fun setupViews(rootView: View) {
        baseActivity()?.setSupportActionBar(view?.findViewById(R.id.toolbar))
        supportActionBar()?.setDisplayHomeAsUpEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        // A destination without a label gives an empty title rather than null.
        val toolbarTitle = findNavController().currentDestination?.label?.toString().orEmpty()
        setToolbarTitle(toolbarTitle)
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutAboutUs).setOnClickListener { findNavController().navigate(SettingsFragmentDirections.actionToAboutUsFragment()) }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutTerms).setOnClickListener { findNavController().navigate(SettingsFragmentDirections.actionToTermsAndConditionsFragment()) }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutPrivacy).setOnClickListener { findNavController().navigate(SettingsFragmentDirections.actionToPrivacyPolicyFragment()) }
    }

}
