package com.midarex.foodak2020.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.midarex.foodak2020.texts
import com.midarex.foodak2020.shown
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.viewWithText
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
import org.junit.Before
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.midarex.foodak2020.ui.landingpage.holders.CashbackModel
import com.midarex.foodak2020.ui.premium.holders.TasteFromTheWorldModel
import com.midarex.foodak2020.ui.premium.holders.AppetiteModel
import com.midarex.foodak2020.ui.premium.holders.FilterModel
import com.midarex.foodak2020.ui.premium.holders.CountryModel
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.paceFrames
import com.midarex.foodak2020.start

/** The food landing page, its sub-pages and the premium landing; its empty and error cases. */
@RunWith(RobolectricTestRunner::class)
class LandingTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = paceFrames()

    /** Scrolls [list] row by row until [find] finds a view in it. */
    private fun scrollTo(list: RecyclerView, what: String, find: (View) -> View?): View {
        for (i in 0 until list.adapter!!.itemCount) {
            find(list)?.let { return it }
            list.scrollToPosition(i)
            idle(100)
        }
        return find(list) ?: throw AssertionError("$what not in list")
    }

    private fun scrollTo(list: RecyclerView, text: String): View = scrollTo(list, text) { viewWithText(it, text) }

    /** The laid-out card under [v] (in a list or a carousel) whose Epoxy model [matches]. */
    private fun cardOf(v: View, matches: (EpoxyModel<*>) -> Boolean): View? {
        ((v.parent as? RecyclerView)?.getChildViewHolder(v) as? EpoxyViewHolder)?.model?.let { if (matches(it)) return v }
        if (v is ViewGroup) for (i in 0 until v.childCount) cardOf(v.getChildAt(i), matches)?.let { return it }
        return null
    }

    /** Taps the filter chip [name] in [list] (a section may carry the same title). */
    private fun tapFilter(list: RecyclerView, name: String) =
        scrollTo(list, name) { v -> cardOf(v) { (it as? FilterModel)?.item?.name == name } }.performClick()

    /** The food landing's main list of a signed-in customer in West Bay. */
    private fun landing(): RecyclerView {
        val home = home(R.id.cardViewCategoryFood)
        var list: RecyclerView? = null
        waitUntil(20_000) {
            list = home.findViewById(R.id.recyclerViewMain)
            (list?.adapter?.itemCount ?: 0) > 3
        }
        idle(1000)
        return list!!
    }

    /** The next screen the app starts, once it shows every text of [seen] and none of [unseen]. */
    private fun next(vararg seen: String, unseen: List<String>): Activity =
        start<Activity>(nextStarted()!!).also { it.shows(*seen, unseen = unseen) }

    /** At the default (phone) screen size, the whole landing scrolled through. */
    @Test
    fun landingShowsSectionsAndTheZonesRestaurantsPageByPage() {
        // 30 more restaurants in West Bay: the listing's first page holds 30, the rest come on a second page.
        @Suppress("UNCHECKED_CAST")
        val brands = server.state.seedList("brands") as MutableList<Map<String, Any?>>
        val sakura = brands.first { it["id"] == 3L }
        (1..30).forEach { brands += sakura + mapOf("id" to 100L + it, "name" to "Test Kitchen $it", "name_en" to "Test Kitchen $it") }
        val list = landing()
        listOf("Tastes from the world", "Japanese", "Made in Qatar", "Find your appetite", "Grill House", "Le Jardin")
            .forEach { scrollTo(list, it) }
        scrollTo(list, "Test Kitchen 30")
        assertFalse("Trattoria Roma" in texts(list))
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun filterChipListsItsRestaurants() {
        tapFilter(landing(), "Made in Qatar")
        next("Grill House", "Nonna's Kitchen", unseen = listOf("Sakura Bowl", "Burger Lab"))
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun cashbackCardListsItsBrands() {
        val list = landing()
        scrollTo(list, "cashback 1") { v -> cardOf(v) { (it as? CashbackModel)?.item?.id == 1L } }.performClick()
        next("Grill House", "Burger Lab", unseen = listOf("Sakura Bowl", "Nonna's Kitchen"))
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun tasteFromTheWorldListsItsItems() {
        val list = landing()
        scrollTo(list, "Italian") { v -> cardOf(v) { (it as? TasteFromTheWorldModel)?.item?.id == 1L } }.performClick()
        // The cuisine's restaurants' starred dishes only.
        next("Nonna's Kitchen", "Margherita", unseen = listOf("Diavola", "Mixed grill", "Salmon maki"))
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun premiumLandingShowsPremiumBrandsOnly() {
        tapFilter(landing(), "Premium")
        next("Le Jardin", "Kaiseki Ten", unseen = listOf("Grill House", "Maison Praline"))
    }

    /** The list of the premium landing's tab [tab] (0 restaurants, 1 retail), opened from the food landing. */
    private fun premium(tab: Int): RecyclerView {
        tapFilter(landing(), "Premium")
        val premium = start<FragmentActivity>(nextStarted()!!)
        premium.findViewById<TabLayout>(R.id.tabLayoutPremium).getTabAt(tab)!!.select()
        var list: RecyclerView? = null
        waitUntil(20_000) {
            list = premium.supportFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById(R.id.recyclerView)
            (list?.adapter?.itemCount ?: 0) > 3
        }
        idle(1000)
        return list!!
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun premiumCountryListsItsBrands() {
        val list = premium(1)
        scrollTo(list, "Belgium") { v -> cardOf(v) { (it as? CountryModel)?.item?.id == 3L } }.performClick()
        // Its brands in the zone only: Choco Boutique is in Al Sadd.
        next("Maison Praline", unseen = listOf("Choco Boutique", "Le Jardin", "Kaiseki Ten"))
    }

    @Test
    @Config(qualifiers = "w360dp-h20000dp")
    fun premiumAppetiteListsItsItems() {
        val list = premium(0)
        scrollTo(list, "Fine dining") { v -> cardOf(v) { (it as? AppetiteModel)?.item?.id == 1L } }.performClick()
        next("Foie gras", "Beef bourguignon", "Omakase for one", unseen = listOf("Box of 6", "Mixed grill"))
    }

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
