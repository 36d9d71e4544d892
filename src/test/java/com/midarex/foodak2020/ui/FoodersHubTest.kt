/*
 * Tests the Fooders Hub end to end under Robolectric against a local HTTPS server replacement.
 * Setup pauses frame callbacks and makes HTTPS image loads trust the local server. Seeding helpers
 * call the server's API or its state directly to create delivered orders, posted stories and
 * follows. The tests then build or start the hub, profile, story and cart screens and drive them
 * by clicks and touches. They check results both on screen and in server.state.foodersHub. A test
 * ContentProvider fills the device gallery with one photo, so posting can run from the gallery
 * through sharing.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.CheckBox
import com.midarex.foodak2020.ui.cameragallery.CameraGalleryActivity
import com.midarex.foodak2020.ui.foodershub.addstory.SendStory
import com.midarex.foodak2020.ui.foodershub.addstory.ShareStoryActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.Before
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.RadioButton
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.ui.cart.CartActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.backClosesItsDrawer
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.server.foodersHub
import com.midarex.foodak2020.server.moveOrderOn
import com.midarex.foodak2020.fooder
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.foodershub.FoodersHubActivity
import com.midarex.foodak2020.ui.foodershub.allfooders.AllFoodersActivity
import com.midarex.foodak2020.ui.foodershub.followers.FollowersActivity
import com.midarex.foodak2020.ui.foodershub.following.FollowingActivity
import com.midarex.foodak2020.ui.foodershub.stories.StoryFlowActivity
import com.midarex.foodak2020.ui.foodershub.stories.ViewStoryOwnerActivity
import com.midarex.foodak2020.ui.foodershub.stories.ViewStoryViewerActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.onboardingscreens.OnboardingFooderActivity
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.waitUntil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.koin.core.context.GlobalContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Fooders Hub's intro, feeds, posting, watching, reporting, deleting, ordering, fooders and follows. */
@RunWith(RobolectricTestRunner::class)
class FoodersHubTest {

    /**
     * A fresh server per test. Each test seeds it through helpers, or by adding to server.state,
     * before any screen reads it.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Glide loads the stories' photos over HttpsURLConnection: it trusts the server replacement as the app's client does.
     * Frames come only as the test's clock moves on, so a story's 15 s progress bar doesn't run out within one idle.
     */
    @Before
    fun trustServerForImagesAndPaceFrames() {
        // Paused, so frames only advance when the test's clock moves.
        ShadowChoreographer.setPaused(true)
        // Loads the PKCS12 trust store named by the javax.net.ssl system properties; File(null)
        // throws if the trustStore property is unset.
        val store = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()) }
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        // Sets the process-wide default socket factory for every HttpsURLConnection, not just
        // image loads, and it stays in place after the test ends.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
    }

    @Test
    fun introFromTheCategoriesLeadsToTheHubShowingWhomIFollow() {
        deviceLocation()
        val omar = server.fooder("Omar")
        postedStory(omar)
        val sara = server.signIn(nickname = "Sara")
        // Each follow is a (follower, followed) pair, so here the signed-in customer follows the
        // poster.
        server.state.foodersHub.follows += sara.id to omar.id

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { home.findViewById<View>(R.id.cardViewCategoryFoodersHub) != null }
        home.findViewById<View>(R.id.cardViewCategoryFoodersHub).performClick()
        // The hub card opens the intro first.
        val intro = start<OnboardingFooderActivity>(nextStarted()!!)
        intro.findViewById<View>(R.id.textViewSkip).performClick()
        // Skipping clears the first-time flag, so the intro is not shown again.
        assertFalse(PreferencesHelper(intro).firstTimeFooder)

        val hub = start<FoodersHubActivity>(nextStarted()!!)
        val following = hub.findViewById<RecyclerView>(R.id.recyclerViewFoodersFollowingStories)
        // Waits for both the count and a bound first row before reading its name.
        waitUntil { following.adapter!!.itemCount == 1 && following.getChildAt(0) != null }
        assertEquals("Omar", following.getChildAt(0).findViewById<TextView>(R.id.textViewName).text.toString())
        // the feed of all fooders: my own header, then Omar
        assertEquals(2, hub.findViewById<RecyclerView>(R.id.recyclerViewStories).adapter!!.itemCount)
        hub.backClosesItsDrawer()
    }

    @Test
    fun storyPostedFromAnOrderShowsInMyStoriesAndInMyFollowersFeed() {
        deviceLocation()
        val sara = server.signIn(nickname = "Sara")
        val omar = server.fooder("Omar")
        server.state.foodersHub.follows += omar.id to sara.id
        // Only a delivered order can be posted as a story.
        val orderId = deliveredOrder(sara)
        val photo = deviceHasPhoto()
        // the remote config's defaults, images_path_url among them, as the splash applies them
        GlobalContext.get().koin.get<FirebaseRemoteConfig>()
        waitUntil { Firebase.remoteConfig.getString("images_path_url").isNotEmpty() }

        // The add_post extra makes the orders list offer a post button.
        val orders = start<OrdersListActivity>(Intent(app, OrdersListActivity::class.java).putExtra("add_post", true))
        waitUntil { orders.findViewById<View>(R.id.buttonPost)?.isShown == true }
        orders.findViewById<View>(R.id.buttonPost).performClick()
        val gallery = start<CameraGalleryActivity>(nextStarted()!!)
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerViewGallery)
        waitUntil { grid.getChildAt(0) != null }
        // The first tile is the single photo the test provider exposes.
        grid.getChildAt(0).performClick()

        // the editor (stand-in) gives back the photo, and the gallery leads to the preview
        val editing = shadowOf(gallery).nextStartedActivityForResult
        // Builds whatever activity the gallery started for result, from that intent's class name.
        val editor = Robolectric.buildActivity(Class.forName(editing.intent.component!!.className) as Class<Activity>, editing.intent).setup().get()
        // Hands that activity's result to the gallery, which then starts the preview.
        shadowOf(gallery).receiveResult(editing.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        val preview = start<SendStory>(nextStarted()!!)
        // The preview is ready once its image has a drawable.
        waitUntil { preview.findViewById<ImageView>(R.id.imageViewStory).drawable != null }
        preview.findViewById<View>(R.id.buttonNext).performClick()
        val sharing = shadowOf(preview).nextStartedActivityForResult
        val share = start<ShareStoryActivity>(sharing.intent)

        val items = share.findViewById<RecyclerView>(R.id.recyclerViewItems)
        waitUntil { items.getChildAt(0) != null }
        // with no item tagged the story can't be shared
        assertFalse(share.findViewById<View>(R.id.buttonShare).isEnabled)
        // Tagging one dish enables sharing.
        items.getChildAt(0).findViewById<CheckBox>(R.id.checkBoxItem).isChecked = true
        share.findViewById<EditText>(R.id.editTextCaption).setText("Best tawook in town")
        share.findViewById<View>(R.id.buttonShare).performClick()
        waitUntil { share.isFinishing }

        val story = server.state.foodersHub.stories.single()
        assertEquals(orderId, story["order_id"])
        assertEquals("Best tawook in town", story["caption"])
        // The stored media is exactly as many bytes as the photo file, so the upload arrived at
        // full size.
        assertEquals(photo.length().toInt(), server.state.foodersHub.media.values.single().size)
        // Passing the share result back to the preview makes it open the poster's hub.
        shadowOf(preview).receiveResult(sharing.intent, shadowOf(share).resultCode, null)
        val myHub = start<FoodersHubActivity>(nextStarted()!!)
        // my own stories: the header now offers to view them
        val mine = myHub.findViewById<RecyclerView>(R.id.recyclerViewStories)
        // the header's story ring: my stories are loaded
        waitUntil { mine.getChildAt(0)?.findViewById<View>(R.id.imageViewUser)?.background != null }
        // Tapping one's own header opens a dialog offering to view one's stories.
        mine.getChildAt(0).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonViewMyStories).isShown)

        // Omar, who follows Sara, finds her story in his feed
        server.signIn(omar)
        val omarsHub = Robolectric.buildActivity(FoodersHubActivity::class.java).setup().get()
        val following = omarsHub.findViewById<RecyclerView>(R.id.recyclerViewFoodersFollowingStories)
        waitUntil { following.getChildAt(0) != null }
        assertEquals("Sara", following.getChildAt(0).findViewById<TextView>(R.id.textViewName).text.toString())
    }

    @Test
    fun aGuestIsAskedToLogInBeforePosting() {
        deviceLocation()
        // Signed in but not a fooder.
        val guest = server.signIn(nickname = "Guest", fooder = false)
        deliveredOrder(guest)
        val orders = start<OrdersListActivity>(Intent(app, OrdersListActivity::class.java).putExtra("add_post", true))
        waitUntil { orders.findViewById<View>(R.id.buttonPost)?.isShown == true }
        orders.findViewById<View>(R.id.buttonPost).performClick()
        val next = nextStarted()!!
        // Posting sends a non-fooder to the fooder sign-up screen, flagged to come back
        // afterwards.
        assertEquals(FooderUserActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("return_to_page", false))

        // the hub shows a non-fooder its log-in panel in place of the fooders' stories
        val hub = Robolectric.buildActivity(FoodersHubActivity::class.java).setup().get()
        // Waits for the hub to swap its stories for the log-in panel.
        waitUntil { hub.findViewById<View>(R.id.constraintLayoutNotFooder).isShown }
        hub.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals(FooderUserActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun watchingAStoryCountsTheViewAndLikes() {
        deviceLocation()
        val omar = server.fooder("Omar")
        val storyId = postedStory(omar)
        val sara = server.signIn(nickname = "Sara")
        val story = watchStoryOf(omar, sara)

        assertEquals("Omar", story.requireView().findViewById<TextView>(R.id.fooders_name).text.toString())
        // Opening the story records a (viewer, story) view on the server.
        waitUntil { (sara.id to storyId) in server.state.foodersHub.views }
        val likes = story.requireView().findViewById<TextView>(R.id.textViewLikes)
        assertEquals("0", likes.text.toString())
        // Like toggles: the first tap adds the viewer's like and the second removes it, and the
        // count follows each time.
        story.requireView().findViewById<View>(R.id.buttonLike).performClick()
        waitUntil { likes.text.toString() == "1" }
        assertTrue((sara.id to storyId) in server.state.foodersHub.likes)
        story.requireView().findViewById<View>(R.id.buttonLike).performClick()
        waitUntil { likes.text.toString() == "0" }
        assertTrue(server.state.foodersHub.likes.isEmpty())

        story.requireView().findViewById<View>(R.id.buttonShare).performClick()
        // Share starts a chooser; the real share intent sits in its EXTRA_INTENT.
        val shared = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the app's deep link, carrying the story id.
        assertEquals("foodak://story?id=$storyId", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aReportedStoryIsStored() {
        deviceLocation()
        val omar = server.fooder("Omar")
        val storyId = postedStory(omar)
        val sara = server.signIn(nickname = "Sara")
        val story = watchStoryOf(omar, sara)

        story.requireView().findViewById<View>(R.id.menu_btn).performClick()
        story.requireView().findViewById<View>(R.id.buttonReport).performClick()
        idle()
        // The report form is a child fragment of the story fragment, found by tag once the click
        // has been processed.
        val report = story.childFragmentManager.findFragmentByTag("ReportStory")!!.requireView()
        report.findViewById<RadioButton>(R.id.radioButtonItsASpam).isChecked = true
        report.findViewById<View>(R.id.buttonSendReport).performClick()
        waitUntil { server.state.foodersHub.reports.isNotEmpty() }
        // The server stores exactly the story, the reporter and the chosen reason.
        assertEquals(mapOf("story_id" to storyId, "customer_id" to sara.id, "reason" to "spam"), server.state.foodersHub.reports.single())
        // Waits for the dialog whose message matches the app's report-success string.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewMessage)?.text?.toString() == app.getString(R.string.fooders_hub_report_msg_success) }
    }

    @Test
    fun aDeletedStoryIsGone() {
        deviceLocation()
        val sara = server.signIn(nickname = "Sara")
        postedStory(sara)
        val hub = Robolectric.buildActivity(FoodersHubActivity::class.java).setup().get()
        val mine = hub.findViewById<RecyclerView>(R.id.recyclerViewStories)
        // the header's story ring: my stories are loaded
        waitUntil { mine.getChildAt(0)?.findViewById<View>(R.id.imageViewUser)?.background != null }
        // Own header, then View my stories, opens one's own story.
        mine.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonViewMyStories).performClick()
        val story = shownStory(hub)

        story.requireView().findViewById<View>(R.id.menu_btn).performClick()
        story.requireView().findViewById<View>(R.id.buttonDelete).performClick()
        // Deleting asks for confirmation first.
        confirmLatestDialog()
        waitUntil { server.state.foodersHub.stories.isEmpty() }
        // After deletion the app opens the fooder profile.
        waitUntil { nextStarted()?.component?.className == FooderProfileActivity::class.java.name }
    }

    @Test
    fun orderingAStorysDishesFillsTheCart() {
        deviceLocation()
        val omar = server.fooder("Omar")
        val storyId = postedStory(omar)
        val sara = server.signIn(nickname = "Sara")
        val story = watchStoryOf(omar, sara)
        val hub = story.requireActivity()

        // Swiping up on the story opens the reorder dialog, found below by its tag.
        swipeUp(story.requireView().findViewById(R.id.next))
        idle()
        val dialog = hub.supportFragmentManager.findFragmentByTag("OrderItem")!!.requireView()
        val items = dialog.findViewById<RecyclerView>(R.id.ordered_items_recyclerView)
        waitUntil { items.adapter!!.itemCount == 1 && dialog.findViewById<View>(R.id.add_cart).isEnabled }
        // Another address, where the brand does not deliver, is checked again.
        dialog.findViewById<View>(R.id.textViewChangeLocation).performClick()
        // Hands back an address as if the address screen had returned it, using the intent the hub
        // started.
        shadowOf(hub).receiveResult(nextStartedOf(hub), Activity.RESULT_OK, Intent().putExtra("address", Address(1, lat = 25.3710, lng = 51.5510)))
        waitUntil { dialog.findViewById<TextView>(R.id.textViewBanner).text == app.getString(R.string.dialog_reorder_doesnt_deliver) }
        // Adding to the cart still proceeds, and opens the cart with the story's id.
        dialog.findViewById<View>(R.id.add_cart).performClick()

        val cart = nextStartedOf(hub)
        assertEquals(CartActivity::class.java.name, cart.component!!.className)
        assertEquals(storyId, cart.getLongExtra("storyId", 0))
        val cartOrder = runBlocking { repository.getCurrentCart() }!!.cartOrder!!
        // The cart holds the story's brand (1) and its one tagged dish (1002).
        assertEquals(1L to listOf(1002L), cartOrder.brand to cartOrder.items.map { it.id })
    }

    @Test
    fun aNameSearchFindsAFooder() {
        deviceLocation()
        val omar = server.fooder("Omar")
        server.fooder("Layla")
        server.signIn(nickname = "Sara")
        val hub = Robolectric.buildActivity(FoodersHubActivity::class.java).setup().get()
        // Focusing the hub's search field opens the full fooders list.
        hub.findViewById<View>(R.id.editTextSearch).requestFocus()
        val search = start<AllFoodersActivity>(nextStarted()!!)
        // Only one seeded fooder's name contains "oma".
        search.findViewById<EditText>(R.id.editTextSearchFooders).setText("oma")
        val list = search.findViewById<RecyclerView>(R.id.recyclerViewFooders)
        waitUntil { list.adapter!!.itemCount == 1 && list.getChildAt(0) != null &&
                list.getChildAt(0).findViewById<TextView>(R.id.textViewFoodersName).text.toString() == "Omar" }
        list.getChildAt(0).performClick()
        // Tapping a result opens that fooder's profile, passed as a parcelable.
        assertEquals(omar.id, nextStarted()!!.getParcelableExtra<FoodersProfile>("profile")!!.id)
    }

    @Test
    fun followingChangesBothFoodersCounts() {
        deviceLocation()
        val omar = server.fooder("Omar")
        val sara = server.signIn(nickname = "Sara")
        val profile = Robolectric.buildActivity(FooderProfileActivity::class.java,
            Intent(app, FooderProfileActivity::class.java).putExtra("profile", FoodersProfile(id = omar.id))).setup().get()
        val followers = profile.findViewById<TextView>(R.id.textViewFollowersNumber)
        // Waits for the profile's details request as well as the count, so "0" is the loaded value
        // and not a placeholder.
        waitUntil { server.state.requests.contains("GET api/v1/fooders/details/${omar.id}") && followers.text.toString() == "0" }
        idle()
        // Follow adds a (viewer, fooder) pair, and the followers count rises to 1.
        profile.findViewById<View>(R.id.buttonFollow).performClick()
        waitUntil { followers.text.toString() == "1" }
        assertTrue((sara.id to omar.id) in server.state.foodersHub.follows)

        // Sara's own profile counts Omar among those she follows
        val mine = Robolectric.buildActivity(FooderProfileActivity::class.java).setup().get()
        waitUntil { mine.findViewById<TextView>(R.id.textViewFollowingNumber).text.toString() == "1" }

        // A second tap unfollows, and both the count and the stored pair go away.
        profile.findViewById<View>(R.id.buttonFollow).performClick()
        waitUntil { followers.text.toString() == "0" }
        assertTrue(server.state.foodersHub.follows.isEmpty())
    }

    @Test
    fun myFollowersAndTheFoodersIFollowAreListed() {
        deviceLocation()
        val omar = server.fooder("Omar")
        val layla = server.fooder("Layla")
        val sara = server.signIn(nickname = "Sara")
        // The first fooder follows the viewer, and the viewer follows the second.
        server.state.foodersHub.follows += setOf(omar.id to sara.id, sara.id to layla.id)
        val profile = Robolectric.buildActivity(FooderProfileActivity::class.java).setup().get()
        // Click listeners appear once the profile has loaded.
        waitUntil { profile.findViewById<View>(R.id.buttonFollowers).hasOnClickListeners() }

        profile.findViewById<View>(R.id.buttonFollowers).performClick()
        assertEquals(listOf("Omar"), namesIn(start<FollowersActivity>(nextStarted()!!)))
        profile.findViewById<View>(R.id.buttonFollowing).performClick()
        assertEquals(listOf("Layla"), namesIn(start<FollowingActivity>(nextStarted()!!)))
    }

    @Test
    fun theOlderStoryViewersStart() {
        deviceLocation()
        val omar = server.fooder("Omar")
        postedStory(omar)
        server.signIn(nickname = "Sara")
        // Builds a story in memory whose image is on the local server.
        val details = StoryDetails(storyId = 1, image = "https://localhost:8443/none.png", brandName = "Grill House")
        val user = StoryUser(omar.id, "Omar", stories = listOf(Story(details)))
        // Only checks that each of the three story screens can be created and idled with this
        // story; nothing is asserted.
        Robolectric.buildActivity(StoryFlowActivity::class.java,
            Intent(app, StoryFlowActivity::class.java).putExtra(StoryFlowActivity.STORIES, StoriesView(user))).setup()
        Robolectric.buildActivity(ViewStoryOwnerActivity::class.java,
            Intent(app, ViewStoryOwnerActivity::class.java).putExtra("story", Story(details))).setup()
        Robolectric.buildActivity(ViewStoryViewerActivity::class.java,
            Intent(app, ViewStoryViewerActivity::class.java).putExtra("story", Story(details))).setup()
        idle()
    }


    // ---- helpers ----

    private fun token(customer: Customer) =
        server.state.tokens.entries.firstOrNull { it.value == customer.id }?.key ?: server.state.issueToken(customer)

    /**
     * Sends the request as the customer with a bearer token, failing with the response body if the
     * status is not successful, and returns the body text.
     */
    private fun call(customer: Customer, request: Request.Builder): String =
        OkHttpClient().newCall(request.header("Authorization", "Bearer ${token(customer)}").build()).execute()
            .use { check(it.isSuccessful) { it.body!!.string() }; it.body!!.string() }

    /** A takeaway of one Shish tawook plate from Grill House West Bay, placed and delivered. */
    private fun deliveredOrder(customer: Customer): Long {
        // Places the order through the API the app uses, so the server builds it as it would for
        // the app.
        call(customer, Request.Builder().url("$BASE/api/v1/orders/").post(
            """{"brand":1,"branch":11,"type":"takeaway","payment_method_type":"cash","items":[{"id":1002,"quantity":1,"price":32.0,"customized":false,"special_instructions":""}]}"""
                .toRequestBody("application/json".toMediaType())))
        val order = server.state.orders.last()
        val id = (order["id"] as Number).toLong()
        // Advances the new order's status four times on the server, one step per call, before
        // returning its id.
        repeat(4) { server.state.moveOrderOn(id) }
        return id
    }

    /** The fooder's delivered order posted as a story with its dish tagged; its id. */
    private fun postedStory(fooder: Customer): Long {
        val orderId = deliveredOrder(fooder)
        // The first line of that order is the dish tagged in the story.
        val itemId = ((server.state.orders.last()["order_items"] as List<*>).first() as Map<*, *>)["id"]
        // Posts the story as a multipart form with the order, the tagged item, a caption and a PNG
        // image.
        call(fooder, Request.Builder().url("$BASE/api/v1/story/add-story").post(MultipartBody.Builder()
            .setType(MultipartBody.FORM).addFormDataPart("order", "$orderId").addFormDataPart("items", "$itemId")
            .addFormDataPart("caption", "Lunch").addFormDataPart("image", "lunch.png", PNG.toRequestBody("image/png".toMediaType()))
            .build()))
        // The story just added is the last one in the server's list.
        return server.state.foodersHub.stories.last()["id"] as Long
    }

    /** The viewer opens on the fooder's story from the hub's "fooders I follow" row. */
    private fun watchStoryOf(fooder: Customer, viewer: Customer): ShowStoriesFragment {
        // The follow must exist before the hub loads, or the "following" row would be empty.
        server.state.foodersHub.follows += viewer.id to fooder.id
        val hub = Robolectric.buildActivity(FoodersHubActivity::class.java).setup().get()
        val following = hub.findViewById<RecyclerView>(R.id.recyclerViewFoodersFollowingStories)
        waitUntil { following.getChildAt(0) != null }
        following.getChildAt(0).performClick()
        return shownStory(hub)
    }

    private fun shownStory(activity: FragmentActivity): ShowStoriesFragment {
        var shown: ShowStoriesFragment? = null
        waitUntil {
            // Looks inside the stories dialog's child fragments for the resumed
            // ShowStoriesFragment; others in its pager that are not resumed are skipped.
            shown = activity.supportFragmentManager.findFragmentByTag("StoriesDialog")?.childFragmentManager?.fragments
                ?.filterIsInstance<ShowStoriesFragment>()?.firstOrNull { it.isResumed }
            shown != null
        }
        return shown!!
    }

    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonConfirm).performClick()
    }

    /**
     * Checks the activity's own queue of started intents first, then falls back to nextStarted(),
     * and waits until one of them has something.
     */
    private fun nextStartedOf(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil { (shadowOf(activity).nextStartedActivity ?: nextStarted())?.also { next = it } != null }
        return next!!
    }

    private fun namesIn(list: Activity): List<String> {
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerViewFooders)
        waitUntil { recycler.adapter!!.itemCount > 0 && recycler.getChildAt(0) != null }
        // Reads only the rows that are bound as children, so rows off screen are not included.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.textViewFoodersName).text.toString() }
    }

    /** A finger flicks up across the view. */
    private fun swipeUp(view: View) {
        val start = SystemClock.uptimeMillis()
        // Down at y 900, move to 500, up at 100, all at x 200 and 20 ms apart: an upward flick of
        // 800 px in 40 ms.
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 100f)
            .forEachIndexed { i, (action, y) ->
                view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, 200f, y, 0))
            }
    }

    /** The device's gallery holds one photo (MediaStore), and the app may read it. */
    private fun deviceHasPhoto(): File {
        // The temp file holds the PNG bytes and is deleted when the JVM exits.
        val file = File.createTempFile("meal", ".png").apply { writeBytes(PNG); deleteOnExit() }
        // Set before the provider is registered, because its query and openFile read this shared
        // field.
        MediaProvider.file = file
        // Registers the provider under MediaStore's authority, so gallery queries reach it.
        Robolectric.buildContentProvider(MediaProvider::class.java).create(MediaStore.AUTHORITY)
        // Grants the media read permissions so the gallery can query at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        return file
    }

    /** The device's MediaStore with one photo. */
    class MediaProvider : ContentProvider() {
        /**
         * Returns true so the system treats the provider as ready.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)).apply {
                // Only image queries get the single row (id 1 and the file path); any other URI
                // gets an empty cursor, and a missing file makes `!!` throw.
                if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) addRow(arrayOf(1L, file!!.path))
            }
        override fun getType(uri: Uri): String? = null
        /**
         * Opens the same file read-only, whatever URI or mode is asked for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Static, so the test can set the file the provider serves before it is created.
             */
            var file: File? = null
        }
    }

    private companion object {
        /**
         * The base URL of the local server the helpers call.
         */
        const val BASE = "https://localhost:8443"

        /** A 1×1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
