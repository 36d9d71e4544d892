/*
 * Drives the cart screen, its dialogs and CartViewModel against a local server replacement under
 * Robolectric, then checks both what the screen shows and what the server recorded. Each test
 * starts from setup that signs a customer in, waits for remote-config defaults and saves a home
 * address. Items go in through the view model before the cart opens. Sheets, dialogs and started
 * screens are then driven by clicks, and results are read from views, from the repository's
 * current cart or from server.state. The totals in the tests follow from two dishes, 1002 at 32 QR
 * and 1004 at 10 QR, plus a 10 QR delivery fee.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.server.CartState
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.server.gatewayCallback
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.card.PaymentMethodsDialog
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.takeaway.SelectTakeawayBranchDialog
import com.midarex.foodak2020.ui.promocode.PromoCodeActivity
import com.midarex.foodak2020.ui.promocode.PromoCodeInvalidOrExpiredDialog
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.waitUntil
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The cart, its checkout and payment, on top of CartViewModel. */
@RunWith(RobolectricTestRunner::class)
class CartTest {

    /**
     * The rule gives each test its own server and exposes server.state, which tests read and also
     * seed directly before the app asks for data.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * Lazy, so the view model is fetched from Koin's global context only when a test first uses
     * it, not when JUnit constructs the test instance.
     */
    private val cartViewModel: CartViewModel by lazy { GlobalContext.get().koin.get() }
    private lateinit var customer: Customer

    @Before
    fun signedInWithAnAddress() {
        // Runs before chooseAddress, whose `!!` on getUserLocation() needs a saved location to
        // already exist.
        deviceLocation()
        customer = server.signIn()
        // The remote config's defaults, set where the app's start first takes it from Koin.
        val config = GlobalContext.get().koin.get<FirebaseRemoteConfig>()
        // Blocks until the config returns a positive value for this key, which the comment above
        // takes as the sign that defaults are in place.
        waitUntil { config.getLong("maximum_order_number_per_item") > 0 }
        chooseAddress("Home", 25.3262, 51.5301)
    }

    /** An address of the customer's on the server, chosen on the device as the address book keeps it. */
    private fun chooseAddress(nickname: String, lat: Double, lng: Double) {
        // Takes a fresh id from the server state so the new address never collides with one
        // already seeded.
        val id = server.state.nextId()
        // Stored as a raw map in the shape the server hands back, with a zone nested inside it.
        server.state.addresses += mutableMapOf<String, Any?>("id" to id, "customer_id" to customer.id,
            "nickname" to nickname, "lat" to lat, "lng" to lng, "zone" to mapOf("id" to 1, "name" to "West Bay"))
        runBlocking {
            // Reuses the saved location object and swaps only its address; `!!` throws if no
            // location was saved first.
            repository.saveUserLocation(repository.getUserLocation()!!.apply {
                address = Address(id, nickname = nickname, lat = lat, lng = lng)
            })
        }
    }

    /** Adds dishes of the brand page's menu the way its add button does. */
    private fun addToCart(brandId: Long, vararg items: Pair<Long, Int>) {
        // The error lambda rethrows, so a failed lookup fails the test instead of returning null;
        // both `!!` also fail fast on a missing body.
        val brand = runBlocking { repository.findNearestById(brandId, null) { throw it } }!!.body!!
        // Flattens every menu section into one item list; a section with null items counts as
        // empty.
        val menu = brand.nearestBranch!!.menu!!.flatMap { it.items.orEmpty() }
        items.forEach { (id, quantity) ->
            val item = menu.first { it.id == id }
            var added = false
            // The callback only flips a flag, and the wait below holds until it fires, so items
            // are added one after another and never overlap.
            cartViewModel.addOrUpdateItem(OrderItem(item.id, quantity, item.price, false, item), brandId,
                brand.nearestBranch!!.id, brand.cashback) { added = true }
            // Each pair waits for its own callback before the next pair is sent.
            waitUntil { added }
        }
    }

    /** The cart screen as the floating cart opens it, once its brand and fee are loaded. */
    private fun openCart(): CartActivity {
        // Started with a plain intent and no extras, so the cart must take its contents from the
        // saved cart alone.
        val cart = start<CartActivity>(Intent(RuntimeEnvironment.getApplication(), CartActivity::class.java))
        // Checkout is only enabled once the brand and fee have loaded, so both conditions together
        // mean the screen is ready to read.
        waitUntil { cart.cartViewModel.currentBrand != null && cart.findViewById<View>(R.id.buttonCheckout).isEnabled }
        // Gives the screen a further idle period after loading before any view is read or clicked.
        idle(1000)
        return cart
    }

    private fun CartActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CartActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * With no id the whole row is clicked; with an id, only that child view inside the row.
     */
    private fun RecyclerView.clickItem(position: Int, id: Int? = null) {
        // Positions that are not bound yet have no view holder, so the helper waits until
        // RecyclerView has laid out the requested row.
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == null) it else it.findViewById(id) }.performClick()
        idle()
    }

    /** Picks a payment method in the payment methods sheet. */
    private fun CartActivity.pay(method: Int): PaymentMethodsDialog {
        // Opening the sheet comes first; the click below needs its view to exist.
        click(R.id.textViewSelectPaymentMethod)
        idle()
        // The sheet is found by the tag it was shown with; the cast throws if no sheet was shown.
        val sheet = supportFragmentManager.findFragmentByTag("CardsDialog") as PaymentMethodsDialog
        // Passing 0 leaves the sheet open with nothing picked, so the caller can choose from its
        // list itself.
        if (method != 0) sheet.requireView().findViewById<View>(method).performClick()
        idle()
        return sheet
    }

    /** Taps checkout and confirms the order in the confirmation dialog. */
    private fun CartActivity.checkout() {
        click(R.id.buttonCheckout)
        // Waits for a showing confirmation MessageDialog rather than any dialog, because other
        // dialogs may still be the latest one.
        waitUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonConfirm).performClick()
    }

    /**
     * Returns null when there is no current cart or no cart order, which is how tests detect an
     * emptied cart.
     */
    private fun cartLines() = runBlocking { repository.getCurrentCart() }?.cartOrder?.items

    @Test
    fun editsShowTheCartAndTotals() {
        addToCart(1, 1002L to 1, 1004L to 2)
        val cart = openCart()
        val list = cart.findViewById<RecyclerView>(R.id.recyclerViewCart)
        assertEquals(2, list.adapter!!.itemCount)
        // Items are 32 + 2 × 10 = 52; the total adds the 10 QR delivery fee to give 62.
        assertEquals("52.00 QR", cart.text(R.id.textViewItemsPrice))
        assertEquals("62.00 QR", cart.text(R.id.textViewTotalPrice))

        // Row 1 holds dish 1004; one more brings it to 3 × 10, so items go from 52 to 62.
        list.clickItem(1, R.id.buttonAdd)
        waitUntil { cart.text(R.id.textViewItemsPrice) == "62.00 QR" }
        // Dish 1002 has quantity 1, so minus removes its row instead of going to zero: items
        // become 62 − 32 = 30 and the total 30 + 10 = 40.
        list.clickItem(0, R.id.buttonMinus)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("30.00 QR", cart.text(R.id.textViewItemsPrice))
        assertEquals("40.00 QR", cart.text(R.id.textViewTotalPrice))
        assertEquals(3, cartLines()!!.single().quantity)

        cart.findViewById<EditText>(R.id.editTextSpecialInstruction).setText("No onions")
        cart.click(R.id.checkBoxContactless)
        // Saving is asynchronous, so the test waits until the contactless choice reaches the
        // stored cart before it checks the typed instruction.
        waitUntil { runBlocking { repository.getCurrentCart() }!!.cartOrder!!.restaurantInstructions.orEmpty().isNotEmpty() }
        assertEquals("No onions", runBlocking { repository.getCurrentCart() }!!.cartOrder!!.specialInstructions)

        cart.click(R.id.buttonClearItems)
        // Clearing asks for confirmation first; once confirmed, the screen finishes and the stored
        // cart has no lines.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonConfirm).performClick()
        waitUntil { cart.isFinishing }
        assertNull(cartLines())
    }

    @Test
    fun takeAwayFromAChosenBranchAtAChosenTime() {
        addToCart(1, 1002L to 1)
        val cart = openCart()
        cart.click(R.id.textViewTakeawayOrderType)
        val branches = ShadowDialog.getLatestDialog() as SelectTakeawayBranchDialog
        // The branch dialog loads its list asynchronously; the fixture brand has two branches, and
        // index 1 is picked.
        waitUntil { branches.adapter.itemCount == 2 }
        branches.findViewById<RecyclerView>(R.id.recyclerViewBranches)!!.clickItem(1)
        assertEquals("Grill House", cart.text(R.id.textViewBranchName))
        // Takeaway drops the delivery fee to zero.
        assertEquals("0.00 QR", cart.text(R.id.textViewDeliveryCharge))

        cart.click(R.id.radioButtonSchedule)
        // Choosing schedule opens a TimePickerDialog, which is then filled in and confirmed like a
        // user would.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Two hours on, on the day the earliest time falls (23:55 when two hours on is the next day).
        val soon = DateTime.now().plusMinutes(15)
        // Example: at 22:30, two hours on is 00:00 the next day, while soon is 22:45 today; the
        // days differ, so 23:55 today is used. At 10:20 it is simply 12:00.
        val at = DateTime.now().plusHours(2).withMinuteOfHour(0).let { if (it.dayOfYear == soon.dayOfYear) it else soon.withTime(23, 55, 0, 0) }
        picker.updateTime(at.hourOfDay, at.minuteOfHour)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(cart.findViewById<View>(R.id.constraintLayoutSchedule).isShown)
        // "hh" is the 12-hour, two-digit hour, so 14:00 is shown as "02".
        assertEquals(at.toString("hh"), cart.text(R.id.textViewScheduleHour))
        // With takeaway and no fee, the total equals the items price.
        assertEquals(cart.text(R.id.textViewItemsPrice), cart.text(R.id.textViewTotalPrice))

        // Back to delivery, the total holds the delivery fee again.
        cart.click(R.id.textViewDeliveryOrderType)
        // 32 for the dish plus the 10 QR fee.
        assertEquals("42.00 QR", cart.text(R.id.textViewTotalPrice))
    }

    @Test
    fun aSavedCardIsChosen() {
        // Seeds a saved card for this customer in the server's cart area before the app loads
        // cards, so the sheet lists exactly that one card.
        server.state.area("cart") { CartState() }.cards += mutableMapOf<String, Any?>("id" to 77L,
            "customer_id" to customer.id, "card_type" to "Visa", "last_four_digits" to "4242")
        addToCart(1, 1002L to 1)
        val cart = openCart()
        // Delivery is chosen before paying, as the other payment tests also do.
        cart.click(R.id.textViewDeliveryOrderType)
        val sheet = cart.pay(0)
        val cards = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewCards)
        waitUntil { cards.adapter!!.itemCount == 1 }
        cards.clickItem(0)
        // After a card is picked, the payment label shows the card's last four digits.
        assertEquals("4242", cart.text(R.id.textViewSelectPaymentMethod))
    }

    @Test
    fun aValidPromoCodeLowersTheTotalAndAnExpiredOneIsRefused() {
        addToCart(1, 1002L to 1, 1004L to 2)
        val cart = openCart()
        // Opens the promo screen from the intent the cart just started, waits for its code list to
        // load, types a code and applies it.
        fun enter(code: String): PromoCodeActivity {
            cart.click(R.id.buttonPromoCodeChange)
            val screen = start<PromoCodeActivity>(nextStarted()!!)
            waitUntil { screen.findViewById<RecyclerView>(R.id.recyclerViewPromoCode).adapter!!.itemCount > 0 }
            screen.findViewById<EditText>(R.id.editTextEnterPromoCode).setText(code)
            screen.findViewById<View>(R.id.buttonApplyPromoCode).performClick()
            return screen
        }
        val expired = enter("SUMMER2020")
        // An expired code shows a refusal dialog and leaves the screen open, so the test closes it
        // itself.
        waitUntil { (ShadowDialog.getLatestDialog() as? PromoCodeInvalidOrExpiredDialog)?.isShowing == true }
        expired.finish()

        val valid = enter("SAVE20")
        // A valid code makes the promo screen finish with a result.
        waitUntil { valid.isFinishing }
        // The result is handed to the cart by hand with receiveResult, using the promo screen's
        // own result code and intent.
        shadowOf(cart).receiveResult(Intent(cart, PromoCodeActivity::class.java), shadowOf(valid).resultCode, shadowOf(valid).resultIntent)
        assertEquals("51.60 QR", cart.text(R.id.textViewTotalPrice)) // 52 − 20 % + 10 delivery
    }

    @Test
    fun aVoucherAndTheWalletPayTheOrder() {
        // 20 QR of cashback in the wallet from a past order.
        server.state.orders += mutableMapOf<String, Any?>("id" to server.state.nextId(), "customer_id" to customer.id,
            "status" to "delivered", "cashback_earned" to 20.0)
        addToCart(1, 1002L to 1)
        val cart = openCart()
        cart.click(R.id.textViewDeliveryOrderType)
        cart.click(R.id.buttonVoucherChange)
        val vouchers = start<VoucherActivity>(nextStarted()!!)
        val list = vouchers.findViewById<RecyclerView>(R.id.recyclerViewVoucher)
        waitUntil { list.adapter!!.itemCount > 1 }
        idle()
        // Searches the bound rows for the voucher whose description matches; rows without a view
        // holder give null and are skipped, and first throws if no row matches.
        list.clickItem((0 until list.adapter!!.itemCount).first { // the brand's own voucher
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.textViewDescription)?.text == "Grill House QR 15"
        })
        waitUntil { vouchers.isFinishing }
        // Waiting on the text covers the time the voucher result takes to reach the cart after the
        // voucher screen finishes.
        waitUntil { cart.text(R.id.textViewTotalPrice) == "27.00 QR" } // 32 + 10 delivery − 15
        // The wallet option is only shown once the cart knows the balance, so the test waits for
        // it to appear before clicking.
        waitUntil { cart.findViewById<View>(R.id.checkBoxWallet).isShown }
        cart.click(R.id.checkBoxWallet)
        // 27 − 20 from the wallet leaves 7.
        assertEquals("7.00 QR", cart.text(R.id.textViewTotalPrice))
        cart.pay(R.id.textViewCashMethod)
        cart.checkout()
        waitUntil { cart.isFinishing }
        val order = server.state.orders.last()
        // The server records the 7 QR paid, the 20 QR taken from the wallet and nothing left on
        // the voucher.
        assertEquals(listOf(7.0, 20.0, 0.0), listOf(order["total_price"], order["wallet_deduction"], order["remaining_voucher_amount"]))
    }

    @Test
    fun aCashOrderIsStoredOnTheServerAndEmptiesTheCart() {
        addToCart(1, 1002L to 1, 1004L to 2)
        val cart = openCart()
        cart.click(R.id.textViewDeliveryOrderType)
        cart.pay(R.id.textViewCashMethod)
        cart.checkout()
        waitUntil { cart.isFinishing }
        // single() also proves that checkout created exactly one order.
        val order = server.state.orders.single()
        assertEquals(customer.id, order["customer_id"])
        // Lines come back as JSON numbers, so both fields are normalised before being compared in
        // order.
        assertEquals(listOf(1002L to 1, 1004L to 2), (order["order_items"] as List<*>).map {
            val line = it as Map<*, *>
            (line["id"] as Number).toLong() to (line["quantity"] as Number).toInt()
        })
        // 52 for the items plus 10 for delivery.
        assertEquals(62.0, order["total_price"])
        // A finished cart hands RESULT_OK back to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(cart).resultCode)
        assertNull(cartLines())
    }

    @Test
    fun aCardOrderIsPaidInTheGateway() {
        addToCart(1, 1002L to 1)
        val cart = openCart()
        cart.click(R.id.textViewDeliveryOrderType)
        cart.pay(R.id.textViewCardMethod)
        cart.checkout()
        // The gateway page loads in this WebView inside the cart screen.
        val webView = cart.findViewById<WebView>(R.id.webView)
        // The order exists on the server before any payment and stays unpaid until the gateway
        // callback below.
        waitUntil { server.state.orders.isNotEmpty() }
        idle()
        val order = server.state.orders.single()
        assertEquals("unpaid", order["status"])
        // Marks the order paid on the server first, so the app sees it as paid when it checks
        // after the redirect.
        server.state.gatewayCallback(order["id"] as Long, paid = true)
        // Drives the WebView's client as if the page had reached the checkout URL with
        // success=true, which is what the cart reacts to.
        shadowOf(webView).webViewClient.onPageStarted(webView, "${order["checkout_url"]}?success=true", null)
        // Waits for the dialog whose title matches the app's payment-success string.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewTitle)?.text ==
                cart.getString(R.string.payment_message_success) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonTrackOrder).performClick()
        waitUntil { cart.isFinishing }
        // The cart finishes with the paid order's id in its result intent; a missing extra reads
        // as 0 and fails the check.
        assertEquals(order["id"], shadowOf(cart).resultIntent.getLongExtra("order_id", 0))
    }

    @Test
    fun checkoutNeedsAnAddressAndATimeInTheBranchHours() {
        // The branches now open for five minutes after midnight only.
        @Suppress("UNCHECKED_CAST")
        (server.state.seedList("brands").first()["branches"] as List<MutableMap<String, Any?>>).forEach { branch ->
            branch["opening_hours"] = (branch["opening_hours"] as List<Map<String, Any?>>).map { it + ("to" to "0.05") }
        }
        // Removes the address from the saved location, so delivery has nowhere to go.
        runBlocking { repository.saveUserLocation(repository.getUserLocation()!!.apply { address = null }) }
        addToCart(1, 1002L to 1)
        val cart = openCart()
        assertTrue(cart.findViewById<View>(R.id.constraintLayoutNoAddress).isShown)
        cart.click(R.id.textViewDeliveryOrderType)
        cart.pay(R.id.textViewCashMethod)
        cart.click(R.id.buttonCheckout)
        idle()
        // With no address, checkout sends no order and shows no confirmation dialog.
        assertTrue(server.state.requests.none { it == "POST api/v1/orders" })
        assertTrue(ShadowDialog.getLatestDialog() !is MessageDialog)

        cart.click(R.id.textViewTakeawayOrderType)
        val branches = ShadowDialog.getLatestDialog() as SelectTakeawayBranchDialog
        waitUntil { branches.adapter.itemCount == 2 }
        // Row 0 here, unlike the takeaway test, which picks row 1.
        branches.findViewById<RecyclerView>(R.id.recyclerViewBranches)!!.clickItem(0)
        cart.click(R.id.radioButtonSchedule)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 12:00 falls outside the shortened hours, so the time is refused.
        picker.updateTime(12, 0)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The refused time is not kept: the schedule block stays hidden and a toast shows the
        // error.
        assertTrue(!cart.findViewById<View>(R.id.constraintLayoutSchedule).isShown)
        assertEquals(cart.getString(R.string.cart_schedule_err_message_unable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewLocationKeepsOrSwapsTheBranch() {
        addToCart(1, 1002L to 1)
        var answer: Boolean? = null
        // peekContent reads the event without consuming it; only a Loaded state records whether
        // the point is in a delivery zone.
        cartViewModel.checkNewLocationLiveData.observeForever { event ->
            (event.peekContent().state as? AsyncState.Loaded)?.let { answer = it.result.isDeliveryZone }
        }
        // Clears the previous answer, asks the view model about the point, then waits for the
        // observer to fill it in; the callback passed in does nothing.
        fun delivers(lat: Double, lng: Double): Boolean? {
            answer = null
            cartViewModel.checkForNewBranch(lat, lng) {}
            waitUntil { answer != null }
            return answer
        }
        assertEquals(false, delivers(25.3710, 51.5510)) // The Pearl: no branch there
        assertEquals(true, delivers(25.2850, 51.4970)) // Al Sadd: the brand's other branch

        // With the cart open, saving a new address where the other branch delivers moves the
        // stored cart to branch 12.
        openCart()
        chooseAddress("Office", 25.2850, 51.4970)
        waitUntil { runBlocking { repository.getCurrentCart() }!!.cartOrder!!.branch == 12L }
    }

    @Test
    fun aRefusedCheckoutReachesTheScreenWithItsRetry() {
        addToCart(1, 1002L to 1)
        var failed: AsyncState.Failed? = null
        // Records the latest Failed state, or null for any other state.
        cartViewModel.checkoutStateLiveData.observeForever { failed = it.peekContent().state as? AsyncState.Failed }
        // Places an order straight through the view model, skipping the screen; the server refuses
        // it with the message checked below.
        cartViewModel.addNewOrder(CartOrderType.DELIVERY, 99, null, null, null, null, PaymentMethod.CASH,
            10.0, null, null, null, 0, null, null, 42.0)
        waitUntil { failed != null }
        assertEquals("This branch is not available", failed!!.failed.message)
        // The failure carries a retry action; running it sends the same order again, so two order
        // POSTs reach the server.
        failed!!.action!!.invoke()
        waitUntil { server.state.requests.count { it == "POST api/v1/orders" } == 2 }
    }
}
