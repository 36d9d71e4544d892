/*
 * Hosts the fooder login and registration screens in a navigation graph and routes the user onward
 * when they finish. In setupViews it reads the intent extras and stores the set-location redirect
 * flag. It also chooses the graph's start destination: the registration screen when the register
 * extra is set, otherwise the social login screen. The success callbacks log analytics events and
 * then close this activity. Depending on the RETURN_TO_PAGE extra and the stored redirect flag,
 * they first open the set-location screen or the home screen.
 */
package com.midarex.foodak2020.ui.user.fooder

import android.content.Intent

import androidx.navigation.fragment.NavHostFragment

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.viewmodels.UserViewModel

import org.koin.android.ext.android.inject

class FooderUserActivity : BaseActivity(R.layout.activity_user, true) {

    private val eventLogger: EventLogger by inject()
    /**
     * Only read in setupViews when picking the start destination.
     */
    private var redirectToRegisterFooder = false
    /**
     * Set in setupViews and read later by both success callbacks, so those callbacks depend on
     * setupViews having run.
     */
    private var redirectToSetLocation = false

    private val navController by lazy {
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
    }

    override fun setupViews() {
        setTranslucentStatusBar()

        redirectToSetLocation = intent.getBooleanExtra(REDIRECT_SET_LOCATION, false)
        redirectToRegisterFooder = intent.getBooleanExtra(REDIRECT_REGISTER_FOODER, false)

        // The graph is read, its start destination changed, then assigned back; reassigning makes
        // the controller open the new start destination.
        val graph = navController.graph

        if (redirectToRegisterFooder) {
            graph.startDestination = R.id.registerFooderFragment
        } else {
            graph.startDestination = R.id.socialLoginFooderFragment
        }

        // Attach the graph to the navController
        navController.graph = graph
    }

    private fun selectStartFragment(type: UserViewModel.UserTypeState) {
        val graph = navController.graph

        // Select and set the start destination fragment
        when (type) {
            UserViewModel.UserTypeState.VerifiedGuestUser -> {
                graph.startDestination = R.id.loginFooderFragment
            }
            UserViewModel.UserTypeState.NoUser -> {
                graph.startDestination =
                    R.id.loginFooderFragment
            }
            UserViewModel.UserTypeState.UnverifiedGuestUser -> {
                graph.startDestination = R.id.registerFooderFragment
            }
            UserViewModel.UserTypeState.FooderUser -> {
                this.finish()
            }
        }

        // Attach the graph to the navController
        navController.graph = graph
    }

    /**
     * Up navigation is treated exactly like a back press, and returning true reports it as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun onRegisterSuccess() {
        // Two events are logged, one per property, each using index 1 of its value list.
        eventLogger.logRegister(
            "register_source",
            EventLogger.EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES[1]
        )
        eventLogger.logRegister(
            "register_user_type",
            EventLogger.EVENT_REGISTER_PROPERTY_REGISTER_USER_TYPE_VALUES[1]
        )

        // RETURN_TO_PAGE is read from the intent on each call and wins over the set-location
        // redirect, which in turn wins over going home.
        val returnToPage = intent.getBooleanExtra(RETURN_TO_PAGE, false)
        if (returnToPage) {
            finish()
        } else if (redirectToSetLocation) {
            startActivity(Intent(this, SetLocationActivity::class.java), null)
            // The fade transition is set right after starting the next screen and before finishing
            // this one.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            startActivity(Intent(this, HomeActivity::class.java), null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    fun onLoginSuccess(isFooderLogin : Boolean = true) {
        val returnToPage = intent.getBooleanExtra(RETURN_TO_PAGE, false)
        // With isFooderLogin false no login event is logged, but the routing below still runs.
        if(isFooderLogin) {
            eventLogger.logLogin(
                "login_source",
                if (returnToPage) {
                    // Index 1 of the login source values is logged when returning to the calling
                    // page, and index 0 otherwise.
                    EventLogger.EVENT_LOGIN_PROPERTY_LOGIN_SOURCE_VALUES[1]
                } else {
                    EventLogger.EVENT_LOGIN_PROPERTY_LOGIN_SOURCE_VALUES[0]
                }
            )
        }
        // Same routing as onRegisterSuccess: finish only, or open set location or home first.
        if (returnToPage) {
            finish()
        } else if (redirectToSetLocation) {
            startActivity(Intent(this, SetLocationActivity::class.java), null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            startActivity(Intent(this, HomeActivity::class.java), null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    companion object {
        /**
         * The intent extra keys are read by setupViews and the success callbacks; callers set them
         * as boolean extras, and a missing key reads as false.
         */
        const val REDIRECT_SET_LOCATION = "redirect_to_set_location"
        const val REDIRECT_REGISTER_FOODER = "redirect_to_register_login_fooder"
        const val RETURN_TO_PAGE: String = "return_to_page"
    }
}
