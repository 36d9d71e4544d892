/*
 * Covers the screens reached from the home drawer, with a customer signed in on both the server
 * and the device before each test. Home is built lazily, on the first use of home, by running the
 * splash and starting the screen it chooses. Each test can therefore seed server state (orders,
 * cards, a guest user) before the app loads anything. fromDrawer taps an entry and drains the
 * recorded intents until one names the expected screen. The assertions check what the screens show
 * and also what the server state recorded: requests, feedback and cards.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.row
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.server.CartState
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.server.wallet
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.ui.card.CardsActivity
import com.midarex.foodak2020.ui.contactus.ContactUsActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.notifications.NotificationsActivity
import com.midarex.foodak2020.ui.restaurant.RestaurantDetailsActivity
import com.midarex.foodak2020.ui.settings.SettingsActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.ui.wallet.WalletActivity
import com.midarex.foodak2020.waitUntil
import com.freshchat.consumer.sdk.ConversationsActivity
import com.freshchat.consumer.sdk.Freshchat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** Wallet, vouchers, saved cards, notifications, contact us and the settings pages, each from the home drawer. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule
    val server = ServerRule()

    /**
     * Set in signedIn. Its id ties every seeded order and card to the signed-in user.
     */
    private lateinit var customer: Customer

    /** Home, reached from the app's start (the splash) as a signed-in user. */
    private val home: HomeActivity by lazy {
        // Skips onboarding, so the splash goes straight on to home.
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        // Takes the first intent the splash starts, waiting up to 15 s while the main looper runs.
        waitUntil(15_000) { nextStarted()?.also { next = it } != null }
        start(next!!)
    }

    @Before
    fun signedIn() {
        deviceLocation()
        customer = server.signIn(nickname = "Sara", phone = "+97455123456")
    }

    /** Taps the home drawer's entry and opens the screen it starts. */
    private inline fun <reified T : Activity> fromDrawer(entry: Int): T {
        home.findViewById<View>(entry).performClick()
        // The sequence ends when no recorded intent is left. Intents for other screens are
        // consumed and thrown away, and first throws if none names T.
        return start(generateSequence { nextStarted() }.first { it.component?.className == T::class.java.name })
    }

    /** An order of the customer's at Grill House, as the server holds it after checkout. */
    private fun order(status: String, cashback: Double = 0.0, fromWallet: Double = 0.0): Long {
        // The first seeded brand loses its branch list, and its first branch is stored as
        // nearest_branch instead.
        val brand = server.state.seedList("brands").first()
        val id = server.state.nextId()
        // total_price is 60 minus the wallet share. For example, fromWallet = 5.0 gives 55.0.
        server.state.orders += mutableMapOf(
            "id" to id, "customer_id" to customer.id, "order_number" to "$id", "type" to "DELIVERY", "status" to status,
            "brand" to brand - "branches" + ("nearest_branch" to (brand["branches"] as List<*>).first()),
            "created_at" to "2024-05-01T12:00:00", "price" to 60.0, "total_price" to 60.0 - fromWallet,
            "cashback_earned" to cashback, "wallet_deduction" to fromWallet, "order_items" to emptyList<Any>()
        )
        return id
    }

    @Test
    fun walletShowsBalanceAndTransactions() {
        // Two orders give two wallet transactions: +12 cashback and −5 paid from the wallet.
        order("delivered", cashback = 12.0)
        order("delivered", fromWallet = 5.0)

        val wallet = fromDrawer<WalletActivity>(R.id.textViewWallet)
        // The balance is 12.0 − 5.0, shown as "7.0".
        waitUntil { wallet.findViewById<TextView>(R.id.textViewWalletBalance).text.toString() == "7.0" }
        val list = wallet.findViewById<RecyclerView>(R.id.recyclerViewWallet)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertTrue(list.row(1).findViewById<TextView>(R.id.textViewDescription).text.startsWith("Cashback on order"))
    }

    @Test
    fun vouchersListActiveAndUsedAndOpenWhereTheyApply() {
        val vouchers = fromDrawer<VoucherActivity>(R.id.textViewVoucher)
        // The view pager's fragments are tagged f0 (active) and f1 (used).
        fun tab(tag: String) = vouchers.supportFragmentManager.findFragmentByTag(tag)!!
            .requireView().findViewById<RecyclerView>(R.id.recyclerViewVoucher)
        val active = tab("f0")
        // The seeded vouchers are 4 active and 2 used. The rows below differ by how many brands
        // each voucher applies to.
        waitUntil { active.adapter!!.itemCount == 4 && tab("f1").adapter!!.itemCount == 2 }

        // One brand: its page.
        active.row(1).performClick()
        assertEquals(RestaurantDetailsActivity::class.java.name, nextStarted()!!.component!!.className)
        // Several brands: the sheet listing them.
        active.row(2).performClick()
        // Lets the bottom sheet's fragment transaction run before the sheet is looked up by its
        // tag.
        idle()
        val sheet = vouchers.supportFragmentManager.findFragmentByTag("BrandsListingBottomSheet")!!
        assertEquals(2, sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewBrands).adapter!!.itemCount)
        // Every brand: the restaurants on home.
        active.row(0).performClick()
        val next = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("scrollToRestaurants", false))
        // Sending the user to home's restaurants also closes the vouchers screen.
        assertTrue(vouchers.isFinishing)
    }

    @Test
    fun savedCardIsListedAndDeleted() {
        // Seeds one saved card, owned by the signed-in customer, in the server's cart area.
        server.state.area("cart") { CartState() }.cards += mutableMapOf("id" to server.state.nextId(),
            "customer_id" to customer.id, "card_type" to "Visa", "last_four_digits" to "4242", "expiry_month" to "3", "expiry_year" to "27")

        val cards = fromDrawer<CardsActivity>(R.id.textViewCards)
        val list = cards.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("4242", list.row(0).findViewById<TextView>(R.id.textViewNumber).text.toString())

        list.row(0).findViewById<View>(R.id.imageViewDelete).performClick()
        // Deleting needs a second tap, on the confirmation dialog's Delete button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonDelete).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        // The card must be removed on the server as well as from the list.
        assertTrue(server.state.area("cart") { CartState() }.cards.isEmpty())
        assertEquals(View.VISIBLE, cards.findViewById<View>(R.id.textViewEmptyState).visibility)
    }

    @Test
    fun notificationsTellTheOrdersStagesAndOpenItsTracking() {
        // A single accepted order is expected to give two notifications.
        val id = order("accepted")

        val notifications = fromDrawer<NotificationsActivity>(R.id.textViewNotifications)
        val list = notifications.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("Grill House accepted your order #$id",
            list.row(0).findViewById<TextView>(R.id.textViewNotification).text.toString())

        list.row(0).performClick()
        // Tapping a notification opens the tracking widget, which fetches that order's details
        // from the server.
        waitUntil { !notifications.orderTrackingWidget.isClosed() }
        assertTrue("GET api/v1/orders/details/$id" in server.state.requests)
    }

    @Test
    fun contactUsSendsFeedbackAndOpensTheChat() {
        val contact = fromDrawer<ContactUsActivity>(R.id.textViewContactUs)
        // The number field is prefilled from the signed-in phone "+97455123456" without its +974
        // prefix.
        waitUntil { contact.findViewById<TextInputEditText>(R.id.editTextNumber).text.toString() == "55123456" }
        contact.findViewById<TextInputEditText>(R.id.editTextSubject).setText("Late order")
        contact.findViewById<TextInputEditText>(R.id.editTextBody).setText("My order came cold")
        contact.findViewById<View>(R.id.buttonSend).performClick()

        waitUntil { server.state.wallet.feedback.isNotEmpty() }
        // The server receives the full phone number, prefix included, with the customer id.
        assertEquals(mapOf("customer_id" to customer.id, "phone_number" to "+97455123456", "subject" to "Late order",
            "body" to "My order came cold"), server.state.wallet.feedback.single())
        waitUntil { ShadowToast.getTextOfLatestToast() == contact.getString(R.string.contact_us_msg_success) }

        contact.findViewById<View>(R.id.buttonChat).performClick()
        assertEquals(ConversationsActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals("Sara", Freshchat.getInstance(contact).user.firstName)
    }

    @Test
    fun feedbackWithAnEmptyMessageOrABadNumberIsNotSent() {
        // A guest types their own number.
        runBlocking { repository.saveUserToDb(User(customer.id, null, null, guest = true, active = true, fooder = false)) }
        val contact = fromDrawer<ContactUsActivity>(R.id.textViewContactUs)
        fun field(id: Int) = contact.findViewById<TextInputEditText>(id)
        fun error(id: Int) = contact.findViewById<TextInputLayout>(id).error?.toString()
        idle()

        field(R.id.editTextNumber).setText("55123456")
        field(R.id.editTextSubject).setText("Late order")
        contact.findViewById<View>(R.id.buttonSend).performClick()
        // The first send has a number and a subject but no body, so only the body field shows an
        // error.
        assertEquals(contact.getString(R.string.contact_us_err_body), error(R.id.textInputLayoutBody))

        field(R.id.editTextNumber).setText("123")
        field(R.id.editTextBody).setText("My order came cold")
        contact.findViewById<View>(R.id.buttonSend).performClick()
        // "123" is rejected as a number. Because a body has now been typed, the body error is
        // cleared on this send.
        assertEquals(contact.getString(R.string.personal_details_error_message_number_invalid), error(R.id.textInputLayoutNumber))
        assertEquals(null, error(R.id.textInputLayoutBody))

        idle()
        // The last check: neither invalid send reached the server's feedback endpoint.
        assertFalse(server.state.requests.any { it.endsWith("feedback") })
    }

    @Test
    fun settingsOpenAboutUsAndThePolicyPages() {
        val settings = fromDrawer<SettingsActivity>(R.id.textViewSettings)
        val nav = settings.findNavController(R.id.navHostFragment)
        fun open(entry: Int): String? {
            settings.findViewById<View>(entry).performClick()
            idle(200)
            // Returns the URL the web view last loaded, then goes back so the next entry can be
            // tapped on the settings list.
            return shadowOf(settings.findViewById<WebView>(R.id.webView)).lastLoadedUrl.also { settings.onBackPressed(); idle(200) }
        }

        // The policy pages come from the same host and port as the server replacement.
        assertEquals("https://localhost:8443/pages/terms", open(R.id.constraintLayoutTerms))
        assertEquals("https://localhost:8443/pages/privacy", open(R.id.constraintLayoutPrivacy))
        settings.findViewById<View>(R.id.constraintLayoutAboutUs).performClick()
        // About us is a navigation destination of its own, not a page in the web view.
        assertEquals(R.id.aboutUsFragment, nav.currentDestination!!.id)
    }
}
