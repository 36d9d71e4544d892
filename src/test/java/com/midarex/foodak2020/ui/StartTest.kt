/*
 * Drives the app from its splash screen against the server replacement that each test starts, and
 * checks which screen the splash routes to in each situation. Each test first arranges the device
 * location, the stored log-in and the first-run preference, and only then builds the splash.
 * splashLeadsTo builds the splash at most once per test and polls the intents Robolectric records.
 * After a test starts the screen the splash chose, a second call therefore returns whatever that
 * screen starts next, not a fresh splash's choice.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.backClosesItsDrawer
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.onboardingscreens.OnboardingMainActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The splash's routing, the first-run onboarding, the home shell, deep links and the push token. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val server = ServerRule()

    /**
     * Null until splashLeadsTo or a test builds the splash. A test that needs its own launch
     * intent assigns it first, and splashLeadsTo then reuses it.
     */
    private var splash: SplashActivity? = null

    /**
     * Starts the splash (once) and returns the intent of the next screen it starts (the system's
     * permission request that Robolectric also records names no screen, and is passed over).
     */
    private fun splashLeadsTo(): Intent {
        if (splash == null) splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStarted removes each recorded intent as it reads it, so component-less ones are
        // dropped for good. The loop keeps running the main looper until a named screen appears or
        // 15 s pass.
        waitUntil(15_000) { nextStarted()?.takeIf { it.component != null }?.also { next = it } != null }
        return next!!
    }

    @Test
    fun firstRunShowsOnboardingWhoseLastPageLeadsToLogIn() {
        // No sign-in and the first-run preference left untouched, so the splash is expected to
        // choose onboarding.
        deviceLocation()
        val onboarding = start<OnboardingMainActivity>(splashLeadsTo().also {
            assertEquals(OnboardingMainActivity::class.java.name, it.component!!.className)
        })
        val pager = onboarding.findViewById<ViewPager2>(R.id.viewPager)
        // One Next tap per page. The tap on the last page leaves onboarding, which should start
        // the log-in screen and clear the first-run flag.
        repeat(pager.adapter!!.itemCount) { onboarding.findViewById<TextView>(R.id.buttonNext).performClick() }

        assertEquals(FooderUserActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(PreferencesHelper(onboarding).firstTime)
    }

    @Test
    fun storedUserLandsOnHomeWithTheirNameInTheDrawer() {
        deviceLocation()
        server.signIn(nickname = "Sara")
        // Clearing the first-run flag keeps the splash from routing to onboarding.
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)

        val home = start<HomeActivity>(splashLeadsTo())
        waitUntil { home.findViewById<TextView>(R.id.textViewUserName).text.toString() == "Sara" }
        home.backClosesItsDrawer()
    }

    @Test
    fun deepLinkOpensItsPageFromHome() {
        deviceLocation()
        server.signIn()
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)
        val link = Uri.parse("foodak://history")
        // Built here with a VIEW intent, so the later splashLeadsTo calls reuse this splash
        // instead of building a plain one.
        splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()

        val home = splashLeadsTo()
        // The splash passes the link on to home as the intent's data.
        assertEquals(link, home.data)
        start<HomeActivity>(home)
        // The splash already exists, so this call returns what home starts once it handles the
        // link.
        assertEquals(OrdersListActivity::class.java.name, splashLeadsTo().component!!.className)
    }

    /** A push token, once had, is kept with the call headers and registered with the server. */
    @Test
    fun pushTokenIsKeptAndRegisteredWithTheServer() {
        // signIn returns the same Customer object it adds to the server state. That lets the next
        // assertions read what the server stored on it.
        val customer = server.signIn()
        runBlocking { repository.saveFirebaseTokenToDb("push-1") }
        assertEquals("push-1", customer.firebaseToken)
        assertEquals("push-1", runBlocking { repository.getCallHeaders() }.firebaseToken)
    }

    @Test
    fun deniedLocationStillReachesTheNextScreen() {
        // Nobody is signed in and the permission is refused, yet the log-in screen must still
        // follow.
        deviceLocation(allowed = false)
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)

        // The system asks for the permission (Dexter's screen) and the user refuses it.
        val ask = start<Activity>(splashLeadsTo())
        val request = shadowOf(ask).lastRequestedPermission
        // The refusal is answered with the request code and permission list the activity itself
        // asked for, and every entry is DENIED.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        assertEquals(FooderUserActivity::class.java.name, splashLeadsTo().component!!.className)
    }
}
