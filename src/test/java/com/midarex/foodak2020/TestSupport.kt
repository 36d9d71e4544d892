package com.midarex.foodak2020

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.server.FoodakServer
import com.midarex.foodak2020.server.ServerState
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.landingpage.LandingPageFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Runs the server replacement (stubs/server) on the app's port for one test. */
class ServerRule : ExternalResource() {
    lateinit var server: FoodakServer
    val state: ServerState get() = server.state

    override fun before() {
        FoodakServer.trustCertificate()
        server = FoodakServer().start()
    }

    /** Calls still in flight finish against the server, and their answers reach this test's app. */
    override fun after() {
        idle(300)
        server.shutdown()
    }
}

/** The app's own repository, from its Koin graph. */
val repository: Repository get() = GlobalContext.get().koin.get()

/** Runs the main looper, and lets the app's background calls finish, until [done] or 10 s. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(20)
    }
    check(done()) { "condition not met in $timeoutMs ms" }
}

/** Runs the main looper, and lets background work go on, for [ms]. */
fun idle(ms: Long = 500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Starts the activity the intent names, as the app would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> start(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The device allows (or refuses) the location permission and has a fix at the given point. */
fun deviceLocation(allowed: Boolean = true, lat: Double = 25.3262, lng: Double = 51.5301) {
    val app = RuntimeEnvironment.getApplication()
    if (allowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        })
}

/**
 * A registered customer on the server, logged in on the device the way the app saves a log-in
 * (user, token and current location in its database).
 */
fun ServerRule.signIn(
    nickname: String = "Sara",
    phone: String = "+97455123456",
    fooder: Boolean = true,
    lat: Double = 25.3262,
    lng: Double = 51.5301
): Customer = signIn(Customer(state.nextId(), nickname = nickname, phoneNumber = phone, guest = false,
    active = true, fooder = fooder).also { state.customers += it }, lat, lng)

/** A fooder registered on the server, not logged in on the device. */
fun ServerRule.fooder(nickname: String): Customer =
    Customer(state.nextId(), nickname = nickname, phoneNumber = "+974550${state.customers.size}",
        guest = false, active = true, fooder = true).also { state.customers += it }

/** [customer], already registered on the server, logged in on the device as above. */
fun ServerRule.signIn(customer: Customer, lat: Double = 25.3262, lng: Double = 51.5301): Customer {
    val token = state.issueToken(customer)
    runBlocking {
        repository.saveUserToDb(User(customer.id, customer.nickname, customer.phoneNumber, guest = false, active = true,
            fooder = customer.fooder))
        repository.saveAuthTokenToDb(token)
        repository.saveUserLocation(UserLocation(name = "West Bay", latitude = lat, longitude = lng, locationZoneId = 1))
    }
    return customer
}

/**
 * Frames come every 16 ms as on a device: the brand and premium pages' collapsing toolbars lay out
 * again on every frame, which an unpaced Choreographer would run forever within one idle.
 */
fun paceFrames() {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
}

/** The visible view under [v] showing [text]. */
fun viewWithText(v: View, text: String): View? {
    if (v.visibility != View.VISIBLE) return null
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) viewWithText(v.getChildAt(i), text)?.let { return it }
    return null
}

/** The texts of the visible TextViews under [v]. */
fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
    if (v.visibility != View.VISIBLE) return out
    if (v is TextView) out += v.text.toString()
    if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    return out
}

fun Activity.shown(): List<String> = texts(window.decorView)

/** Opens the screen's side drawer and presses back, which closes the drawer and keeps the screen. */
fun Activity.backClosesItsDrawer() {
    findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END, false)
    onBackPressed()
    assertFalse(isFinishing)
}

/** The food landing, opened from the home screen's food category. */
fun HomeActivity.landing(): Fragment {
    findViewById<View>(R.id.cardViewCategoryFood).performClick()
    var found: Fragment? = null
    waitUntil(20_000) {
        found = supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstOrNull { it is LandingPageFragment && it.view != null }
        found != null
    }
    idle(2000)
    return found!!
}

/** The row at [position] of the list, once it is laid out. */
fun RecyclerView.row(position: Int): View {
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
