/*
 * Hosts the user navigation graph, starting it at the fooder profile screen. That screen receives
 * the profile passed in the launching intent under PROFILE. The start destination is changed
 * before setGraph, so the bundle becomes the arguments of that first screen.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

class FooderProfileActivity : BaseActivity(R.layout.activity_user, true) {

    /**
     * lazy defers the fragment lookup until navController is first used.
     */
    private val navController: NavController by lazy {
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
    }

    override fun setupViews() {
        setTranslucentStatusBar()
        val profile = intent.getParcelableExtra(PROFILE) as FoodersProfile?
        val graph = navController.graph
        graph.startDestination = R.id.fooderProfileFragment
        val bundle = Bundle()
        bundle.putParcelable(PROFILE, profile)
        navController.setGraph(graph, bundle)
    }

    override fun onSupportNavigateUp(): Boolean {
        // This makes the toolbar up arrow act like the back button.
        onBackPressed()
        return true
    }

    companion object {
        const val PROFILE = "profile"
    }
}
