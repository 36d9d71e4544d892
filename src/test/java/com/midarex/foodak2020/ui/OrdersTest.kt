/*
 * Drives the order screens end to end under Robolectric against the simulated server held by
 * ServerRule. Each test signs in and places a takeaway order through the repository. It then opens
 * the history from the home screen's drawer and follows whatever screens the app starts from
 * there. The helpers chain in a fixed order: placeOrder creates the order, history and row find it
 * in the list, bill opens its detail screen, and reorder answers the address screen with a chosen
 * address. Tests that change a price or the opening hours edit the server's seeded catalogue maps
 * after the bill is open and before reorder, so the reorder request reads the changed data.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.OrderItemOption
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.server.moveOrderOn
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.order.history.OrderHistoryActivity
import com.midarex.foodak2020.ui.order.history.ReorderItemsPriceChangeDialog
import com.midarex.foodak2020.ui.order.history.ReorderRestaurantCloseDialog
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.waitUntil
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tracking an order, the history, the bill with its PDF, and reordering. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /**
     * Tests reach the server through this rule's state, both to change it (moving orders on,
     * editing catalogue maps) and to check it.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * This is a getter rather than a stored value, so it reads the application Robolectric holds
     * at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test and before any screen is built, so the location, the session and the
     * cleared first-time flag are in place for the home screen.
     */
    @Before
    fun signedIn() {
        deviceLocation()
        server.signIn()
        PreferencesHelper(app).setFirstTime(false)
    }

    /**
     * Two Shish tawook plates and a double Grill House burger (a dish with options: the chosen patty is its
     * price) to take away from Grill House West Bay, placed as the cart places them.
     */
    private fun placeOrder(delivered: Boolean = false): Long {
        // There are two lines: item 1002 with quantity 2 at 32.0, and item 1003 with quantity 1 at
        // 38.0 carrying one option pair. The reorder tests expect these ids, quantities and prices
        // back in the cart.
        val order = CartOrder(brand = 1, branch = 11, type = CartOrderType.TAKEAWAY, paymentMethodType = PaymentMethod.CASH,
            items = arrayListOf(OrderItem(1002, 2, 32.0), OrderItem(1003, 1, 38.0, true, itemOptions = arrayListOf(OrderItemOption(100015, 100014)))))
        // The error lambda rethrows, so a failed request fails the test instead of yielding null;
        // the !! calls then require a body with an id.
        val id = runBlocking { repository.addOrder(order) { throw it } }!!.body!!.id
        // Four moveOrderOn calls advance the order four stages; bill() relies on this to get a
        // delivered order.
        if (delivered) repeat(4) { server.state.moveOrderOn(id) }
        return id
    }

    /** The next screen the app started of the given class (others started meanwhile are passed over). */
    private inline fun <reified T : Activity> startedNext(): T {
        // The intent is captured from inside the lambda, because the condition itself can only
        // return a Boolean.
        var intent: Intent? = null
        // Each check pulls intents off the started queue until one names T's class or the queue
        // runs dry. Intents of other classes pulled off before the match are consumed and lost to
        // later callers.
        waitUntil { generateSequence { nextStarted() }.firstOrNull { it.component?.className == T::class.java.name }
            ?.also { intent = it } != null }
        return start(intent!!)
    }

    /** The history, opened from the home screen's drawer. */
    private fun history(): OrdersListActivity {
        // setup() takes the activity through its lifecycle to resumed, so its views exist before
        // the click.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.textViewHistory).performClick()
        return startedNext()
    }

    /** The row of the history's list that shows the text (a view of it). */
    private fun OrdersListActivity.row(text: String): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        var row: View? = null
        waitUntil {
            // Only the children currently attached to the RecyclerView are searched. Matching is
            // by substring, so "Shish tawook plate" finds a row reading "2x Shish tawook plate".
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { child ->
                child.findViewById<TextView>(R.id.textViewItems)?.text?.contains(text) == true
            }
            // The search reruns on each check, because the list can still be empty when the screen
            // first opens.
            row != null
        }
        return row!!
    }

    /** The bill of a delivered order, opened from its row in the history. */
    private fun bill(): OrderHistoryActivity {
        placeOrder(delivered = true)
        // The row is found by dish name, since the order id is not shown in the list.
        history().row("Shish tawook plate").performClick()
        return startedNext()
    }

    /** Reorders from the bill: the customer picks the West Bay address on the address screen. */
    private fun OrderHistoryActivity.reorder() {
        // The reorder button starts the address screen for a result. The assertion checks that it
        // is that screen before a result is sent back.
        findViewById<View>(R.id.buttonReorder).performClick()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(AddressesActivity::class.java.name, pick.intent.component!!.className)
        // Sending RESULT_OK with an Address under the "address" extra plays the customer's pick
        // without running the address screen.
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("address", Address(id = 7, nickname = "Home", lat = 25.3262, lng = 51.5301)))
    }

    /**
     * Returns an empty list when there is no current cart or it has no items, which lets tests
     * assert isEmpty for the nothing-added case.
     */
    private fun cartLines() = runBlocking { repository.getCurrentCart() }?.cartOrder?.items.orEmpty()

    /** The dish as Grill House West Bay serves it today (the server's catalogue). */
    @Suppress("UNCHECKED_CAST")
    private fun todaysBranch(): MutableMap<String, Any?> =
        (server.state.seedList("brands").first { it["id"] == 1L }["branches"] as List<MutableMap<String, Any?>>).first { it["id"] == 11L }

    @Test
    fun orderPlacedEarlierShowsInTheHistory() {
        placeOrder()
        // The "2x" prefix comes from the line's quantity of 2.
        val row = history().row("2x Shish tawook plate")
        assertEquals("Grill House", row.findViewById<TextView>(R.id.textViewBrandName).text.toString())
        // The order has not been moved on, so its row offers the progress button.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.buttonViewProgress).visibility)
    }

    @Test
    fun trackingFromTheHistoryShowsTheStageTheServerMovedTheOrderOn() {
        val id = placeOrder()
        val history = history()
        history.row("Shish tawook plate").findViewById<View>(R.id.buttonViewProgress).performClick()
        // The view is looked up again on every read, since the status view may not exist until
        // tracking is shown.
        val status = { history.findViewById<TextView>(R.id.textViewStatus)?.text }
        waitUntil { status() == app.getString(R.string.order_tracking_order_placed_message) }

        // The order is moved on before the tick broadcast, so anything the tick triggers reads the
        // accepted stage.
        server.state.moveOrderOn(id)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        waitUntil { status() == app.getString(R.string.order_tracking_order_label_status_accepted) }
    }

    @Test
    fun billCopiesItsNumberAndWritesItsPdf() {
        val bill = bill()
        val number = bill.findViewById<TextView>(R.id.textViewOrderNumber)
        // The click copies the number; the first clip item must equal the displayed text.
        number.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(number.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())

        shadowOf(bill).clickMenuItem(R.id.action_download)
        // The file is named after the displayed order number, under the app's files directory. Its
        // first five bytes must be the PDF header.
        val pdf = File(app.filesDir, "Foodak Order PDFs/${number.text}.pdf")
        assertTrue(pdf.readBytes().decodeToString(0, 5) == "%PDF-")
        // After writing the file the app starts a view intent typed application/pdf, which is the
        // next started intent.
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun reorderPutsTheItemsInTheCart() {
        val bill = bill()
        // Today the branch opens at this hour of Qatar's day, where the app reads its hours, whatever the machine's zone.
        val qatar = LocalDateTime.now(ZoneId.of("Asia/Qatar"))
        // The day name is cut to its first three letters and lowercased, so MONDAY becomes "mon"
        // to match the seed's "day" keys.
        val today = qatar.dayOfWeek.name.take(3).lowercase()
        todaysBranch()["opening_hours"] = (todaysBranch()["opening_hours"] as List<Map<String, Any?>>).map {
            // The window runs from the current hour to two hours later, so at 14 it is "14.00" to
            // "16.00". From 22 on, the end is "23.99" instead: at 23, adding two would give
            // "25.00".
            if (it["day"] != today) it else it + mapOf("from" to "${qatar.hour}.00", "to" to if (qatar.hour >= 22) "23.99" else "${qatar.hour + 2}.00")
        }
        bill.reorder()
        startedNext<CartActivity>()
        // These are the ids, quantities and prices placeOrder used; the ids are Long, as the cart
        // items hold them.
        assertEquals(listOf(Triple(1002L, 2, 32.0), Triple(1003L, 1, 38.0)), cartLines().map { Triple(it.id, it.quantity, it.price) })
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun reorderOfADishWhosePriceChangedAsksFirstAndTakesTodaysPrice() {
        val bill = bill()
        // Flattens every menu category's items to find dish 1002 in the seed.
        val dish = (todaysBranch()["menu"] as List<Map<String, Any?>>).flatMap { it["items"] as List<MutableMap<String, Any?>> }
            .first { it["id"] == 1002L }
        // Dish 1002 was ordered at 32.0 and now costs 35.0.
        dish["price"] = 35.0
        bill.reorder()
        waitUntil { ShadowDialog.getLatestDialog() is ReorderItemsPriceChangeDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The list has one entry, because only dish 1002 changed price; the cart stays empty while
        // the dialog is open.
        assertEquals(1, dialog.findViewById<RecyclerView>(R.id.recyclerViewChangePriceItems).adapter!!.itemCount)
        assertTrue(cartLines().isEmpty())

        dialog.findViewById<View>(R.id.buttonOk).performClick()
        startedNext<CartActivity>()
        // The changed dish takes today's 35.0, while the unchanged one keeps 38.0.
        assertEquals(listOf(35.0, 38.0), cartLines().map { it.price })
    }

    @Test
    fun reorderWhileTheBranchIsClosedSaysSoAndLeavesTheCart() {
        val bill = bill()
        // All seven days are replaced with day_off entries, so the branch has no hours on any day.
        todaysBranch()["opening_hours"] = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun").map { mapOf("day" to it, "day_off" to true) }
        bill.reorder()
        waitUntil { ShadowDialog.getLatestDialog() is ReorderRestaurantCloseDialog }
        assertTrue(cartLines().isEmpty())
        // Drains the started intents; none of them may be the cart screen.
        assertNull(generateSequence { nextStarted() }.firstOrNull { it.component?.className == CartActivity::class.java.name })
    }
}
