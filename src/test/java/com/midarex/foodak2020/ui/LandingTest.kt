package com.midarex.foodak2020.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.waitUntil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse

/** J28, the food landing page: its rules when no restaurant delivers and when the server is out of reach. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h6000dp")
class LandingTest {

    @get:Rule
    val server = ServerRule()

    /** The texts of the visible TextViews under [v]. */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun Activity.shown(): List<String> = texts(window.decorView)

    /** Waits until the activity shows every text of [seen], then checks it shows none of [unseen]. */
    private fun Activity.shows(vararg seen: String, unseen: List<String> = emptyList()) {
        runCatching { waitUntil(20_000) { shown().containsAll(seen.toList()) } }
            .onFailure { throw AssertionError("${seen.filter { it !in shown() }} not in ${shown()}") }
        idle(300)
        unseen.forEach { assertFalse("$it shown", it in shown()) }
    }

    /** A signed-in customer at (lat, lng) opens [category] from the home screen. */
    private fun home(category: Int, lat: Double = 25.3262, lng: Double = 51.5301): HomeActivity {
        deviceLocation(lat = lat, lng = lng)
        server.signIn(lat = lat, lng = lng)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle(500)
        home.findViewById<View>(category).performClick()
        return home
    }

    @Test
    fun outsideEveryZoneTheLandingSaysNoRestaurantDelivers() {
        home(R.id.cardViewCategoryFood, lat = 25.2, lng = 51.4).shows("No restaurants deliver to this location yet",
            unseen = listOf("Grill House"))
    }

    @Test
    fun serverUnreachableShowsTheConnectionError() {
        deviceLocation()
        server.signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle(500)
        server.server.shutdown()
        home.findViewById<View>(R.id.cardViewCategoryFood).performClick()
        home.shows("No internet connection. Please check your connection and try again.", unseen = listOf("Grill House"))
        assertEquals("No internet connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast())
    }
}
