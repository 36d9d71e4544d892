/*
 * Drives the restaurant screens under Robolectric against the simulated server: brand pages opened
 * by id, media, favourites, item sheets, cart conflicts, premium boxes, search, filters and branch
 * availability. The home screen is built at most once per test by home(), which also sets the
 * location, the session and the first-time flag. openBrand and the search tests go through it, so
 * none of them needs separate setup. Views are found by their text and dialogs by their fragment
 * tag, and each expectation is waited on with waitUntil. Some tests edit server state, such as
 * stories or opening hours, before opening a page so that the page loads the changed data.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.midarex.foodak2020.texts
import com.midarex.foodak2020.shown
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.paceFrames
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.fooder
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.server.RestaurantsState
import com.midarex.foodak2020.server.foodersHub
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.brandmedia.RestaurantStoryGalleryActivity
import com.midarex.foodak2020.ui.brandmedia.gallery.GalleryFragment
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.searchrestaurants.cuisine.CuisinesListFragment
import com.midarex.foodak2020.landing
import com.midarex.foodak2020.ui.order.history.FilledCartDialog
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.viewWithText
import com.midarex.foodak2020.waitUntil
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Restaurant pages, favourites, item customisation, search and filters. */
@RunWith(RobolectricTestRunner::class)
class RestaurantsTest {

    /**
     * Tests read and change the simulated server's state through this rule.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * Runs before each test, ahead of any screen being built.
     */
    @Before
    fun setUp() = paceFrames()

    /** The row of the list [v] that holds the view showing [text]. */
    private fun rowWithText(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { viewWithText(it, text) != null }

    /**
     * This is null until the first home() call. JUnit creates a new instance for each test, so
     * each test builds its own home screen.
     */
    private var home: HomeActivity? = null

    /**
     * Sign-in and setup happen only on the first call; later calls return the cached activity.
     */
    private fun home(): HomeActivity = home ?: run {
        deviceLocation()
        server.signIn()
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { home = it }
    }

    private fun <T : Activity> openBrand(id: Long, premium: Boolean = false): T {
        // The home activity launches the brand page, and the intent it starts is taken off the
        // queue and started as T.
        home().launchBrandDetailsActivity(id, isPremium = premium)
        return start(nextStarted()!!)
    }

    /**
     * orEmpty gives an empty list for a customer with no favourites entry; toList copies the set
     * so it can be compared with a list.
     */
    private fun favourites(customerId: Long) =
        server.state.area("restaurants") { RestaurantsState() }.favourites[customerId].orEmpty().toList()

    /**
     * Returns null when no fragment has the tag or the fragment found is not a DialogFragment.
     */
    private fun FragmentActivity.dialog(tag: String): DialogFragment? =
        supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    @Test
    fun menuShowsItsCategoriesAndCashbackRules() {
        val page = openBrand<Activity>(1)
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        // Waits for a dish to appear, so the tabs are filled before they are read.
        waitUntil { "Mixed grill" in page.shown() }
        // Only the first four tabs are read, in order; a missing tab fails on the !!.
        assertEquals(listOf("Grills", "Burgers", "Breakfast", "Drinks"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        // The brand's cashback rules, under the menu.
        assertTrue(page.shown().containsAll(listOf("Spend 50", "Earn 5", "Spend 100", "Earn 12")))
    }

    @Test
    fun premiumBrandPageShowsItsMenu() {
        val page = openBrand<Activity>(9, premium = true)
        waitUntil { page.shown().containsAll(listOf("Le Jardin", "Starters", "Foie gras")) }
    }

    @Test
    fun mediaButtonOpensStoriesAndGallery() {
        // Omar's story of a meal from Grill House West Bay.
        val omar = server.fooder("Omar")
        // The story is added before the page opens, so the media screen loads it.
        server.state.foodersHub.stories += mutableMapOf("id" to 1L, "customer_id" to omar.id, "brand" to mapOf("id" to 1L),
            "order_id" to 1L, "branch_id" to 11L, "image" to "lunch.png", "items" to emptyList<Any>(), "created_at" to "2026-01-01T12:00:00")
        val page = openBrand<Activity>(1)
        // Four tabs mean the menu has loaded, so the media button is pressed on a ready page.
        waitUntil { page.findViewById<TabLayout>(R.id.tabLayout).tabCount == 4 }
        page.findViewById<View>(R.id.buttonMedia).performClick()
        val intent = nextStarted()!!
        // The controller is kept so that the same instance's state can be saved later.
        val controller = Robolectric.buildActivity(RestaurantStoryGalleryActivity::class.java, intent).setup()
        val media = controller.get()
        waitUntil { "Omar" in media.shown() }
        assertTrue(media.shown().containsAll(listOf("Grill House", "Stories", "Gallery")))
        // On the gallery page, rebuilt from its saved state as after a rotation.
        media.findViewById<TabLayout>(R.id.tabLayoutStoryGallery).getTabAt(1)!!.select()
        // Lets the tab switch settle, so the saved state records the gallery page.
        idle()
        val state = Bundle().also { controller.saveInstanceState(it) }
        // A second activity is built from the same intent with the saved bundle; it must restore a
        // GalleryFragment.
        val rotated = Robolectric.buildActivity(RestaurantStoryGalleryActivity::class.java, intent).setup(state).get()
        assertTrue(rotated.supportFragmentManager.fragments.any { it is GalleryFragment })
    }

    @Test
    fun favouriteThenUnfavouriteShowsInTheListAndOnTheServer() {
        val page = openBrand<Activity>(2)
        waitUntil { "Nonna's Kitchen" in page.shown() }
        page.findViewById<View>(R.id.lottieViewHeart).performClick()
        val customer = server.state.customers.first()
        // The first customer's favourites on the server must become exactly brand 2.
        waitUntil { favourites(customer.id) == listOf(2L) }

        // The drawer's Favourites lists it; its heart takes it off, there and on the server.
        home().findViewById<View>(R.id.textViewFavorites).performClick()
        val favourites = start<Activity>(nextStarted()!!)
        val list = favourites.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list holds a single entry and shows the restaurant's name.
        waitUntil { list.adapter!!.itemCount == 1 && "Nonna's Kitchen" in favourites.shown() }
        val heart = rowWithText(list, "Nonna's Kitchen").findViewById<View>(R.id.imageViewFavouriteIcon)
        assertTrue(heart.isShown)
        heart.performClick()
        // Both the list and the server must lose the brand after the heart is tapped.
        waitUntil { list.adapter!!.itemCount == 0 && "Nonna's Kitchen" !in favourites.shown() }
        assertEquals(emptyList<Long>(), favourites(customer.id))
    }

    @Test
    fun itemWithARequiredChoiceIsAddedOnceChosenThenShowsItsCopies() {
        val page = openBrand<FragmentActivity>(1)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { "Mixed grill" in page.shown() }
        rowWithText(list, "Mixed grill").performClick()
        idle(500)
        // The !! fails the test if the item sheet is not showing under this tag.
        val sheet = page.dialog("ItemDetailsAndCustomizeDialog")!!.requireView()
        waitUntil { viewWithText(sheet, "Garlic") != null }

        // Sauces asks for at least one: nothing reaches the cart until one is chosen.
        sheet.findViewById<View>(R.id.buttonAddCartItem).performClick()
        idle(1000)
        // The exact toast text is checked, and the cart summary must not show "1 item".
        assertEquals("Sauces needs at least 1 choices", ShadowToast.getTextOfLatestToast())
        assertFalse("1 item" in page.shown())

        (viewWithText(sheet, "Garlic")!!.parent as View).performClick()
        sheet.findViewById<View>(R.id.buttonAddCartItem).performClick()
        // Waits for the line count, the item count and the total to show.
        waitUntil { page.shown().containsAll(listOf("x1", "1 item", "45.00 QR")) }

        // The item now in the cart opens its customised copies.
        rowWithText(list, "Mixed grill").performClick()
        idle(1000)
        val copies = texts(page.dialog("CustomizedItemDialog")!!.requireView())
        // On failure, the message lists every text the dialog showed.
        assertTrue(copies.toString(), "Mixed grill" in copies && copies.any { it.contains("Regular") })
    }

    @Test
    fun anItemOfAnotherBrandAsksToClearTheCartFirst() {
        home()
        // Nonna's Kitchen's first dish in the cart, added as its page's add button does.
        val cart: CartViewModel = GlobalContext.get().koin.get()
        // The error lambda rethrows so that a failed lookup fails the test.
        val other = runBlocking { repository.findNearestById(2, null) { throw it } }!!.body!!
        // Takes the first item of brand 2's nearest branch menu, across all categories.
        val dish = other.nearestBranch!!.menu!!.flatMap { it.items.orEmpty() }.first()
        var added = false
        // The item is added under brand 2 and that branch; the callback sets the flag the next
        // line waits on.
        cart.addOrUpdateItem(OrderItem(dish.id, 1, dish.price, false, dish), 2, other.nearestBranch!!.id, other.cashback) { added = true }
        waitUntil { added }

        val page = openBrand<FragmentActivity>(1)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { "Mixed grill" in page.shown() }
        rowWithText(list, "Mixed grill").performClick()
        idle(500)
        // The cast fails unless the latest dialog is the filled-cart question, and the item sheet
        // must not be open yet.
        val ask = ShadowDialog.getLatestDialog() as FilledCartDialog
        assertEquals(null, page.dialog("ItemDetailsAndCustomizeDialog"))

        // Proceeding clears the cart, then the dish's sheet opens.
        ask.findViewById<View>(R.id.buttonProceed).performClick()
        // The sheet opening and the cart's brand clearing are waited on separately.
        waitUntil { page.dialog("ItemDetailsAndCustomizeDialog") != null }
        waitUntil { runBlocking { repository.getCurrentCart() }?.cartOrder?.brand == null }
    }

    /** The page opened by id, as a deep link opens it; the box goes into the cart as its brand's. */
    @Test
    fun premiumBoxOpensItsPiecesAndGoesIntoTheCart() {
        val page = openBrand<Activity>(11, premium = true)
        waitUntil { "Box of 6" in page.shown() }
        var row = viewWithText(page.window.decorView, "Box of 6")!!
        // Climbs from the label through its parents until a view contains the add button.
        while (row.findViewById<View>(R.id.buttonAddToCart) == null) row = row.parent as View
        row.findViewById<View>(R.id.buttonAddToCart).performClick()
        val item = start<FragmentActivity>(nextStarted()!!)
        waitUntil { item.dialog("box_customization_premium")?.view?.let { "Dark ganache" in texts(it) } == true }
        val sheet = item.dialog("box_customization_premium")!!.requireView()
        var piece = viewWithText(sheet, "Dark ganache")!!
        while (piece.findViewById<View>(R.id.buttonAddBoxItem) == null) piece = piece.parent as View
        // Six taps on one piece fill the "Box of 6".
        repeat(6) { piece.findViewById<View>(R.id.buttonAddBoxItem).performClick() }
        sheet.findViewById<View>(R.id.buttonAddCartItem).performClick()
        // The cart's brand becomes 11 once the box is added.
        waitUntil { runBlocking { repository.getCurrentCart() }?.cartOrder?.brand == 11L }
    }

    @Test
    fun searchForADishFindsIt() {
        val landing = home().landing()
        val search = landing.requireView().findViewById<EditText>(R.id.editTextSearch)
        search.requestFocus()
        // Switches to dish search before the query is typed.
        landing.requireView().findViewById<View>(R.id.buttonItems).performClick()
        search.setText("carbonara")
        // Fires the search action directly, as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = landing.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { results.adapter!!.itemCount == 1 }
        // The server's request log must show the item search call.
        assertTrue("POST api/v1/algolia/search-items" in server.state.requests)
    }

    @Test
    fun cuisineFilterNarrowsTheResults() {
        val landing = home().landing()
        landing.requireView().findViewById<View>(R.id.imageViewFilter).performClick()
        var cuisines: RecyclerView? = null
        waitUntil {
            // The sheet or its view may not exist yet, so both are null-checked on every try.
            cuisines = landing.childFragmentManager.findFragmentByTag("ResultFiltersBottomSheetDialog")?.view
                ?.findViewById(R.id.recyclerViewCuisinesList)
            (cuisines?.childCount ?: 0) > 0
        }
        val sheet = landing.childFragmentManager.findFragmentByTag("ResultFiltersBottomSheetDialog") as DialogFragment
        // Ticks the checkbox in the Burgers row of the cuisine list.
        rowWithText(cuisines!!, "Burgers").findViewById<View>(R.id.checkbox).performClick()
        sheet.requireView().findViewById<View>(R.id.buttonApply).performClick()

        // Of the restaurants serving West Bay, two cook burgers.
        val results = landing.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both the restaurant search request and a result count of two.
        waitUntil { "POST api/v1/algolia/search-restaurants" in server.state.requests && results.adapter!!.itemCount == 2 }
        // The sheet's pages went with it.
        assertTrue(landing.requireActivity().supportFragmentManager.fragments.none { it is CuisinesListFragment })
    }

    @Test
    fun outOfZoneAndClosedBranchesSaySo() {
        // Trattoria Roma has no branch delivering to West Bay: the nearest one says so.
        val far = openBrand<Activity>(5)
        // Waits for this exact message on the brand 5 page.
        waitUntil { "This restaurant doesn't deliver to your location; takeaway only" in far.shown() }

        // Grill House West Bay takes today and tomorrow off (both, whatever the device's time zone).
        val days = listOf(0L, 1L).map { LocalDate.now().plusDays(it).dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).lowercase() }
        @Suppress("UNCHECKED_CAST")
        val branch = (server.state.seedList("brands").first { it["id"] == 1L }["branches"] as List<MutableMap<String, Any?>>)[0]
        @Suppress("UNCHECKED_CAST")
        (branch["opening_hours"] as List<MutableMap<String, Any?>>).filter { it["day"] in days }.forEach { it["day_off"] = true }
        val closed = openBrand<Activity>(1)
        waitUntil { closed.shown().any { it.startsWith("Closed, opens") } }
    }
}
