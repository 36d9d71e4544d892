/*
 * Shows the splash screen and waits for three independent events before routing: the view model's
 * Loaded state, the end of the Lottie animation and the completion of the remote config fetch.
 * setupViews starts the animation listener, the location fetch and the config fetch, and location
 * results are passed to the view model, whose Loaded state calls navigateToNextScreen. The two
 * flags and continueAction are shared by these callbacks, and whichever event arrives last runs
 * checkCurrentAppVersion. The version check then either offers an update or runs the chosen
 * redirect, which finishes the splash screen.
 */
package com.midarex.foodak2020.ui.splash

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.LocationActivity
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.onboardingscreens.OnboardingMainActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.DeepLinksHandler
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : LocationActivity(R.layout.activity_splash) {

    /**
     * Its Loaded result is a Boolean telling whether the user is authenticated, and it drives
     * navigateToNextScreen.
     */
    private val splashViewModel by viewModel<SplashViewModel>()
    private val remoteConfig by inject<FirebaseRemoteConfig>()
    private val eventLogger by inject<EventLogger>()

    /**
     * Set on any completion of the fetch, successful or not, so a failed fetch still lets the
     * splash continue.
     */
    private var firebaseConfigFetched: Boolean = false
    /**
     * Only onAnimationEnd sets this, so a cancelled animation leaves it false.
     */
    private var animationEnded: Boolean = false
    /**
     * Stays null until a route is chosen and holds it only while the animation or the config fetch
     * is still pending.
     */
    private var continueAction: (() -> Unit)? = null

    override fun setupViews() {
        eventLogger.logAppLaunch()
        window?.statusBarColor = Color.TRANSPARENT
        // Attach fcm token with fresh chat sdk
        fetchFCMToken()
        // States other than Loaded are ignored, so loading and errors keep the splash on screen.
        splashViewModel.getStateLiveData().observe(this) { splashState ->
            when (val state = splashState.state) {
                is AsyncState.Loaded ->
                // User Authenticated callback
                    navigateToNextScreen(state.result)
            }
        }
        findViewById<LottieAnimationView>(R.id.animationView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                //do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                animationEnded = true
                // This check matches the one in the config callback, so the stored route runs
                // exactly when the second of the two events completes.
                if (continueAction != null && firebaseConfigFetched) {
                    checkCurrentAppVersion(continueAction!!)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                //do nothing
            }

            override fun onAnimationStart(animation: Animator) {
                //do nothing
            }
        })

        beginFetchingLocation()
        setUpFirebaseConfig()
    }

    private fun fetchFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            try {
                // Reading the result of a failed task throws, and the catch below swallows it so a
                // push registration failure never blocks the splash.
                task.result?.let { token ->
                    if (token.isNotEmpty())
                        Freshchat.getInstance(this).setPushRegistrationToken(token)
                }
            } catch (ex: Exception) {
                // ignore
            }
        }
    }

    private fun setUpFirebaseConfig() {
        // Passing the activity scopes the listener to it, so the listener is removed once the
        // activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            firebaseConfigFetched = true
            if (continueAction != null && animationEnded) {
                checkCurrentAppVersion(continueAction!!)
            }
        }
    }

    override fun onNewLocationFetched(location: Location) {
        splashViewModel.saveLocation(location.latitude, location.longitude)
    }

    override fun continueWithoutLastKnownLocation() {
        // With no location to save, the user check starts directly so the splash still reaches a
        // Loaded state.
        splashViewModel.checkIfUserExists()
    }

    override fun showFetchingLocation(fetching: Boolean) {
        findViewById<LottieAnimationView>(R.id.progressBarLoading).visibility =
            if (fetching) View.VISIBLE else View.GONE
    }


    /**
     * Handle the loaded state from [SplashViewModel]
     *
     * @param isUserAuthenticated indicate if user authenticated
     * @see SplashViewModel
     */
    private fun navigateToNextScreen(isUserAuthenticated: Boolean) {
        lateinit var action: () -> Unit

        val deepLinkHandler = if (intent.data != null) {
            DeepLinksHandler(intent.data!!)
        } else null

        val appPreferences = PreferencesHelper(this)

        // First launch takes priority over authentication. The deep link branch and the fallback
        // both lead to login.
        if (appPreferences.firstTime) {
            // User opens the app for the first time
            action = this::redirectToOnBoarding
        } else if (isUserAuthenticated) {
            // User already logged in
            action = this::redirectToHome
        } else if (deepLinkHandler?.destination == DeepLinksHandler.DeepLink.SIGN_IN) {
            action = this::redirectToLogin
        } else {
            action = this::redirectToLogin
        }

        // For example, if Loaded arrives before the animation ends, the action is stored here and
        // later run by onAnimationEnd.
        if (animationEnded && firebaseConfigFetched) {
            checkCurrentAppVersion(action)
        } else {
            continueAction = action
        }
    }

    private fun checkCurrentAppVersion(continueAction: () -> Unit) {
        val currentVersion = "2.30.7"
        val currentVersionValues = currentVersion.split(".")
        // This reads the global instance rather than the injected remoteConfig field. Before
        // fetchAndActivate completes, it holds whatever values are already active.
        val latestVersion = FirebaseRemoteConfig.getInstance().getString("app_update_latest_version_android")
        val latestVersionValues = latestVersion.split(".")

        // Compare version parts from the left until one differs or is not a number
        var shouldUpdate = false
        // Parts are compared from the left. For example, 2.30.7 against 2.31.0 asks for an update
        // because 30 < 31, while 2.30.7 against 2.30 does not. A non-numeric part ends the loop
        // without asking for an update. A part the current version lacks counts as 0.
        for (index in latestVersionValues.indices) {
            val currentValue = currentVersionValues.getOrElse(index) { "0" }
            val latestValue = latestVersionValues[index]
            if (latestValue.toIntOrNull() == null || currentValue.toIntOrNull() == null) {
                break
            }
            if (currentValue.toInt() < latestValue.toInt()) {
                shouldUpdate = true
                break
            }
            // A higher current part means this build is newer, so the remaining parts are not
            // compared.
            if (currentValue.toInt() > latestValue.toInt()) {
                break
            }
        }

        // When an update is needed, the chosen route never runs, and the dialog either opens the
        // store or closes the app.
        if (shouldUpdate) {
            MessageDialog(
                context = this,
                message = getString(R.string.error_force_update),
                action = this::goToPlayStore,
                cancelAction = this::finish,
                enableCancel = true
            )
        } else {
            continueAction()
        }
    }

    private fun goToPlayStore() {
        // If no app handles market links, startActivity throws and the exception is ignored. The
        // finally block closes the splash in either case.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "market://details?id=$packageName"
            )
            startActivity(intent)
        } catch (ex: Exception) {

        } finally {
            finish()
        }
    }

    /**
     * Redirect user to the home module
     *
     * @see HomeActivity
     */
    internal fun redirectToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // Bring an existing home screen to the front
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        // Forwards the launch URI so the home screen can act on the deep link.
        intent.data = getIntent().data
        startActivity(intent, null)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing the splash keeps Back from returning to it. All three redirects do the same.
        finish()
    }

    /**
     * Redirect user to the login module
     *
     * @see [FooderUserActivity]
     */
    internal fun redirectToLogin() {
        val intent = Intent(this, FooderUserActivity::class.java)
        intent.putExtra("redirect_to_set_location", true)
        startActivity(intent, null)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    internal fun redirectToOnBoarding() {
        val intent = Intent(this, OnboardingMainActivity::class.java)
        startActivity(intent, null)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

}
