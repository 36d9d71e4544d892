/*
 * Robolectric tests that drive the location screens against the fake server that ServerRule
 * provides: the map screen, the places search, the address book, the address form and the home
 * header's address sheet. Each test signs in through the server, builds or starts an activity,
 * acts on its views and then polls with waitUntil, because loading and saving finish
 * asynchronously. Screens that one activity opens are caught with nextStarted and launched with
 * start. Results are passed back by hand with receiveResult, because Robolectric does not pass
 * them between activities. Assertions read the server's recorded addresses and requests, or the
 * location stored in the repository.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.row
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.address.AddAddressActivity
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.waitUntil
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Set the location on the map, the address book, and switching the current location. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {

    /**
     * A new fake server is set up for each test; its state is used both to seed data and to check
     * what the app sent.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so the current test's application is fetched on every access rather than being
     * kept from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The splash's start: it takes Remote Config from the app's Koin graph, which sets its defaults. */
    @Before
    fun remoteConfigDefaults() {
        // The returned instance is discarded; the call is made only so that Koin creates it. The
        // wait then blocks until the default-location key reads non-empty, so no screen reads an
        // empty value.
        GlobalContext.get().koin.get<FirebaseRemoteConfig>()
        waitUntil { Firebase.remoteConfig.getString("location_default_location").isNotEmpty() }
    }

    /** SetLocationActivity as log-in and home open it (a plain intent), once it shows the stored place. */
    private fun setLocation(): SetLocationActivity {
        val activity = Robolectric.buildActivity(SetLocationActivity::class.java,
            Intent(app, SetLocationActivity::class.java)).setup().get()
        // The search box is filled once the screen has loaded the stored place, so an empty box
        // means it has not finished loading.
        waitUntil { activity.text(R.id.editTextSearch).isNotEmpty() }
        return activity
    }

    /** Done on the map: the location is saved and home comes next; returns what was saved. */
    private fun SetLocationActivity.done(): UserLocation {
        findViewById<View>(R.id.buttonDone).performClick()
        var next: Intent? = null
        // Saving is asynchronous, so nextStarted stays null until the save is done; the intent is
        // captured inside the wait so that it is checked only once.
        waitUntil { nextStarted()?.also { next = it } != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // The !! makes the test fail if the save did not reach the repository.
        return runBlocking { repository.getUserLocation()!! }
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** An office address of the customer's, saved on the server; its id. */
    private fun serverAddress(customer: Customer, nickname: String, lat: Double = 25.3262, lng: Double = 51.5301): Long = server.state.nextId().also {
        // The id comes from nextId, so each seeded row is distinct. The map's keys mirror the
        // server's address fields, and the form reads them back.
        server.state.addresses += mutableMapOf("id" to it, "customer_id" to customer.id, "nickname" to nickname,
            "type" to "office", "lat" to lat, "lng" to lng,
            "zone_number" to "61", "street" to "840", "building" to "12", "floor" to "3", "office_name" to "Tower")
    }

    /** The address book as the drawer opens it, once its list shows [count] rows. */
    private fun book(count: Int): ActivityController<AddressesActivity> =
        Robolectric.buildActivity(AddressesActivity::class.java, Intent(app, AddressesActivity::class.java)).setup()
            .also { waitUntil { it.get().rows().adapter!!.itemCount == count } }

    private fun FragmentActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)

    /** The address form opened with the book's first row's edit icon. */
    private fun editFirst(book: AddressesActivity): AddAddressActivity {
        // row is assumed to return the laid-out view for that position; the edit icon starts the
        // form.
        book.rows().row(0).findViewById<View>(R.id.imageViewEdit).performClick()
        // The name field fills only after the form has loaded the address, so tests start editing
        // only after that.
        return start<AddAddressActivity>(nextStarted()!!).also { waitUntil { it.text(R.id.editTextAddressName).isNotEmpty() } }
    }

    @Test
    fun aFixOnTheDeviceReachesTheMapAndIsSavedWithItsZone() {
        server.signIn()
        deviceLocation(lat = 25.3705, lng = 51.5515)
        val activity = setLocation()

        // The detect icon uses the fix set by deviceLocation just before.
        activity.findViewById<View>(R.id.imageViewDetectIcon).performClick()
        // The search box empties while the map moves to the new point, and done() then waits for
        // the name to be saved.
        waitUntil { activity.text(R.id.editTextSearch).isEmpty() }
        val saved = activity.done()

        assertEquals("Porto Arabia", saved.name)
        // The zone id is the one the server assigns to that point.
        assertEquals(3L, saved.locationZoneId)
        assertEquals(25.3705, saved.latitude!!, 1e-6)
    }

    @Test
    fun movingTheMapNamesThePlace() {
        server.signIn()
        deviceLocation()
        val activity = setLocation()

        // A finger drags the map 26 px to the right: the pin moves west, onto the mall.
        val view = (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).requireView()
        // All three events share one timestamp; the x coordinate goes from 200 to 226, which is
        // the 26 px drag.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 26f, MotionEvent.ACTION_UP to 26f).forEach { (action, dx) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f + dx, 200f, 0))
        }
        waitUntil { activity.text(R.id.editTextSearch).isEmpty() }

        assertEquals("City Center Mall", activity.done().name)
        // After the save, the search box also shows the saved name.
        assertEquals("City Center Mall", activity.text(R.id.editTextSearch))
    }

    @Test
    fun aPlaceSearchedOutsideEveryZoneIsSavedWithoutAZone() {
        server.signIn()
        val activity = setLocation()

        // A tap on the search box opens the places search; the user picks Souq Waqif.
        activity.findViewById<View>(R.id.editTextSearch).requestFocus()
        // Focusing the box starts the places search, and its intent is used both to launch it and
        // as the request to answer.
        val request = nextStarted()!!
        val places = start<Activity>(request)
        // This assumes the search screen's first content child holds the text field at index 0 and
        // the result list at index 1.
        val box = places.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (box.getChildAt(0) as EditText).setText("Souq")
        val list = box.getChildAt(1) as ListView
        // Typing "Souq" must narrow the results to exactly one before the tap.
        waitUntil { list.adapter.count == 1 }
        list.performItemClick(null, 0, 0)
        shadowOf(activity).receiveResult(request, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        val saved = activity.done()

        assertEquals("Souq Waqif", saved.name)
        assertEquals(25.2867, saved.latitude!!, 1e-6)
        // The point lies outside every zone, so no zone id is stored.
        assertNull(saved.locationZoneId)
    }

    @Test
    fun anAddressAddedShowsInTheBookAndOnTheServer() {
        server.signIn()
        val book = book(0)

        // Add → the map, started for a result → its point opens the address form.
        shadowOf(book.get()).clickMenuItem(R.id.action_add)
        val request = nextStarted()!!
        val map = start<SetLocationActivity>(request)
        // Because the book is set as the caller, the map returns a result to the book instead of
        // going on to home.
        shadowOf(map).setCallingActivity(ComponentName(app, AddressesActivity::class.java))
        // With no fix set, the map opens at the place that reads "West Bay".
        waitUntil { map.text(R.id.editTextSearch) == "West Bay" }
        map.findViewById<View>(R.id.buttonDone).performClick()
        // The map finishes only after it has set its result, so reading the result earlier would
        // give nothing.
        waitUntil { map.isFinishing }
        shadowOf(book.get()).receiveResult(request, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        val form = start<AddAddressActivity>(nextStarted()!!)
        assertEquals("West Bay", form.text(R.id.textViewAddress))
        form.type(R.id.editTextAddressName, "Office")
        form.type(R.id.editTextZoneNumber, "61")
        form.type(R.id.editTextStreetNumber, "840")
        form.type(R.id.editTextBuilding, "12")
        form.type(R.id.editTextFloor, "3")
        form.type(R.id.editTextOfficeName, "Tower")
        form.findViewById<View>(R.id.buttonDone).performClick()
        waitUntil { form.isFinishing }

        // Pausing and resuming makes the book load its list again; without this it would not show
        // the new row.
        book.pause().resume()
        waitUntil { book.get().rows().adapter!!.itemCount == 1 }
        val saved = server.state.addresses.single()
        assertEquals("Office", saved["nickname"])
        // The zone is attached by the server to the stored address, not sent by the form.
        assertEquals("West Bay", (saved["zone"] as Map<*, *>)["name"])
        // A new address becomes the current one.
        assertEquals("Office", runBlocking { repository.getUserLocation()!!.address!!.nickname })
    }

    @Test
    fun anAddressEditedFromTheBookChangesOnTheServer() {
        // signIn returns the Customer, which gives the owner of the seeded address.
        serverAddress(server.signIn(), "Home")
        val form = editFirst(book(1).get())

        form.type(R.id.editTextAddressName, "Work")
        form.findViewById<View>(R.id.buttonDone).performClick()
        waitUntil { form.isFinishing }

        assertEquals("Work", server.state.addresses.single()["nickname"])
    }

    @Test
    fun anApartmentAsksForItsNumber() {
        serverAddress(server.signIn(), "Home")
        val form = editFirst(book(1).get())

        // Position 1 of the type spinner is the apartment type, as the later assertion on
        // "apartment" checks.
        form.findViewById<Spinner>(R.id.spinnerType).setSelection(1)
        idle()
        // isShown is true only if the field and all of its parents are visible.
        assertTrue(form.findViewById<View>(R.id.textInputLayoutApartmentNumber).isShown)
        form.type(R.id.editTextApartmentNumber, "7")
        form.findViewById<View>(R.id.buttonDone).performClick()
        waitUntil { form.isFinishing }

        assertEquals("apartment", server.state.addresses.single()["type"])
        assertEquals("7", server.state.addresses.single()["apartment"])
    }

    @Test
    fun anAddressDeletedLeavesTheBookAndTheServer() {
        serverAddress(server.signIn(), "Home")
        val book = book(1)
        val form = editFirst(book.get())

        shadowOf(form).clickMenuItem(R.id.action_delete)
        // The delete is confirmed in the dialog; without this, nothing is sent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonConfirm).performClick()
        waitUntil { form.isFinishing }

        assertEquals(0, server.state.addresses.size)
        // The book drops the row on its own once the form finishes.
        waitUntil { book.get().rows().adapter!!.itemCount == 0 }
    }

    @Test
    fun choosingAnAddressInTheBookMakesItTheCurrentLocation() {
        val id = serverAddress(server.signIn(), "Home")
        val book = book(1).get()
        // The cart asks for an address (request 31).
        shadowOf(book).setCallingActivity(ComponentName(app, CartActivity::class.java))

        book.rows().row(0).performClick()
        waitUntil { book.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals(id, runBlocking { repository.getUserLocation()!!.address!!.id })
    }

    @Test
    fun switchingTheLocationFromTheHomeHeaderShowsTheAddress() {
        serverAddress(server.signIn(), "Home", 25.3705, 51.5515)
        // A cart from Sweet Crumbs, whose only branch delivers in West Bay, not on The Pearl.
        runBlocking { repository.saveCart(Cart(cartOrder = CartOrder(brand = 6L))) }
        // The cart must be saved before home starts, so that the switch later checks it.
        val home = start<HomeActivity>(Intent(app, HomeActivity::class.java))
        // The header starts at the stored place, not at the seeded address.
        waitUntil { home.text(R.id.textViewLocation) == "West Bay" }

        home.findViewById<View>(R.id.constraintLayoutSelectLocation).performClick()
        lateinit var sheet: DialogFragment
        // The sheet is added asynchronously, so it is polled by its tag and captured once found.
        waitUntil { (home.supportFragmentManager.findFragmentByTag("AddressesDialog") as DialogFragment?)?.also { sheet = it } != null }
        sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).row(0).performClick()
        // The warning appears because the cart's brand does not deliver to the chosen address.
        waitUntil { ShadowDialog.getLatestDialog() is MessageDialog }
        val warning = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.change_address_message_takeaway), warning.findViewById<TextView>(R.id.textViewMessage).text.toString())
        warning.findViewById<View>(R.id.buttonConfirm).performClick()

        // The header changes to the address's nickname only after the warning is confirmed.
        waitUntil { home.text(R.id.textViewLocation) == "Home" }
    }

    @Test
    fun anAddressFormLeftEmptyShowsWhatIsMissingAndSendsNothing() {
        server.signIn()
        // The form is opened straight from map extras with no address id, so it counts as a new
        // address.
        val form = start<AddAddressActivity>(Intent(app, AddAddressActivity::class.java)
            .putExtra("name", "City Center Mall").putExtra("lat", 25.3260).putExtra("lng", 51.5290))

        form.findViewById<View>(R.id.buttonDone).performClick()

        listOf(R.id.textInputLayoutAddressName, R.id.textInputLayoutZoneNumber, R.id.textInputLayoutStreetNumber).forEach {
            assertFalse(form.findViewById<TextInputLayout>(it).error.isNullOrEmpty())
        }
        assertFalse(form.isFinishing)
        // The request log holds no address POST at all, so validation stopped the send before any
        // network call.
        assertEquals(0, server.state.requests.count { it.startsWith("POST api/v1/addresses") })
    }
}
