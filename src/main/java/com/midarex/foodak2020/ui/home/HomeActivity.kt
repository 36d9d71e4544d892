/*
 * Hosts the home screen: a navigation host for the landing fragments, a drawer on the end side
 * with account, language and section links, and a location selector in the toolbar. In setupViews
 * it subscribes to the inherited userViewModel and to the stories view model, so user, location
 * and story-loading updates drive the header, drawer and dialogs. onResume asks for fresh user and
 * address data each time the screen returns. Intents are turned into deep-link destinations, both
 * at creation and through onNewIntent; each destination either navigates inside the host or starts
 * another activity with a parcelled extra.
 */
package com.midarex.foodak2020.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.currentNavigationFragment
import com.midarex.foodak2020.models.foodershub.stories.Story
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.landingpage.AroundTheWorld
import com.midarex.foodak2020.models.landingpage.CashbackBrand
import com.midarex.foodak2020.models.landingpage.DealsForYou
import com.midarex.foodak2020.models.landingpage.FilterType
import com.midarex.foodak2020.models.landingpage.FindYourAppetite
import com.midarex.foodak2020.models.landingpage.LandingPageFilter
import com.midarex.foodak2020.models.landingpage.RestaurantBanner
import com.midarex.foodak2020.models.landingpage.SectionData
import com.midarex.foodak2020.models.premium.PremiumAppetite
import com.midarex.foodak2020.models.premium.PremiumByCountryBrand
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressViewModel
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.card.CardsActivity
import com.midarex.foodak2020.ui.contactus.ContactUsActivity
import com.midarex.foodak2020.ui.favourite.FavouritesActivity
import com.midarex.foodak2020.ui.foodershub.FoodersHubActivity
import com.midarex.foodak2020.ui.foodershub.stories.FoodersHubStoriesViewModel
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.ui.notifications.NotificationsActivity
import com.midarex.foodak2020.ui.onboardingscreens.OnboardingFooderActivity
import com.midarex.foodak2020.ui.order.OrdersListActivity
import com.midarex.foodak2020.ui.premium.PremiumLandingPageActivity
import com.midarex.foodak2020.ui.premium.subpage.brand.SubPagePremiumBrandActivity
import com.midarex.foodak2020.ui.premium.subpage.items.SubPagePremiumItemsActivity
import com.midarex.foodak2020.ui.settings.SettingsActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.ui.subpage.items.SubPageItemsActivity
import com.midarex.foodak2020.ui.subpage.restaurants.SubPageRestaurantsActivity
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.ui.user.guest.GuestUserActivity
import com.midarex.foodak2020.ui.voucher.VoucherActivity
import com.midarex.foodak2020.ui.wallet.WalletActivity
import com.midarex.foodak2020.utils.DeepLinksHandler
import com.midarex.foodak2020.utils.DeepLinksHandler.DeepLink
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.eventlogger.EventLogger.Companion.EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES
import com.midarex.foodak2020.utils.eventlogger.EventLogger.Companion.EVENT_SIDE_NAVIGATION_VALUES
import com.midarex.foodak2020.utils.extensions.launchActivity
import com.midarex.foodak2020.utils.extensions.launchActivityForResult
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.stories.StoriesViewer
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity : BaseActivity(R.layout.activity_home, true) {

    /**
     * Resolved lazily through Koin on first use. Side-navigation clicks and language changes
     * report through it.
     */
    private val eventLogger by inject<EventLogger>()
    /**
     * Both view models are scoped to this activity by Koin. addressViewModel is only asked to
     * reload in onResume, and storiesViewModel fetches a single story for the STORY deep link.
     */
    private val addressViewModel by viewModel<AddressViewModel>()
    private val storiesViewModel by viewModel<FoodersHubStoriesViewModel>()

    /**
     * Starts true and is overwritten from CHECK_USER_ADDRESS in setupViews. onResume passes the
     * current value to getAddresses and then clears it, so every resume after the first passes
     * false.
     */
    private var checkUserAddresses = true

    override fun setupViews() {
        // Null users are ignored, so the drawer keeps showing the last loaded user until a
        // non-null one arrives.
        userViewModel.userLiveData.observe(this) {
            it?.let {
                loadUserDetails(it)
            }
        }
        // Drives only the drawer's progress animation; the user data itself arrives through
        // userLiveData above.
        userViewModel.userStateLiveData.observe(this) {
            handleUserState(it.state)
        }
        storiesViewModel.viewStoryStateLiveData.observe(this) {
            handleStoryFetchingState(it.state)
        }
        // A null current location hands the screen over to SetLocationActivity and closes this one
        // instead of showing an empty label. A non-null location shows its address nickname, or
        // the location name when there is no address or no nickname.
        userViewModel.currentLocationLiveData.observe(this) { address ->
            if (address == null) {
                redirectToSetLocationActivity()
                finish()
            } else {
                findViewById<TextView>(R.id.textViewLocation).text = address.address?.nickname ?: address.name
            }
        }
        // Ties orderTrackingWidget to this activity's lifecycle so it receives the same lifecycle
        // events.
        lifecycle.addObserver(orderTrackingWidget)
        findViewById<ConstraintLayout>(R.id.constraintLayoutSelectLocation).setOnClickListener {
            // The dialog receives the three redirect functions as callbacks, so adding, setting or
            // choosing an address is launched from this activity rather than from the dialog.
            AddressesDialog(
                ::redirectToAddNewAddressActivity,
                ::redirectToSetLocationActivity,
                ::redirectToAllAddressesActivity
            ).show(supportFragmentManager, "AddressesDialog")
        }
        // Runs on every destination change. categoriesFragment is the only destination that calls
        // setToolbar with false; every other destination calls it with true.
        findNavController(R.id.navHostFragment).addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.categoriesFragment) {
                setToolbar(findViewById(R.id.toolbar), false)
            } else {
                setToolbar(findViewById(R.id.toolbar), true)
            }
        }
        // The language is read once here and captured by both button listeners.
        setLanguageButtons(userViewModel.getLanguage())
        findViewById<AppCompatTextView>(R.id.textViewFoodersHub).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[1])
            // Users whose first-time flag is still set see the onboarding screen instead of the
            // hub.
            if (PreferencesHelper(this).firstTimeFooder) launchActivity<OnboardingFooderActivity>()
            else launchActivity<FoodersHubActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewAddresses).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[5])
            launchActivity<AddressesActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewFavorites).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[2])
            launchActivity<FavouritesActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewContactUs).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[7])
            launchActivity<ContactUsActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewSettings).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[8])
            launchActivity<SettingsActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewHistory).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[3])
            launchActivity<OrdersListActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewNotifications).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[6])
            launchActivity<NotificationsActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewCards).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[4])
            launchActivity<CardsActivity>()
        }
        // Unlike the other drawer entries, wallet and voucher log no side-navigation event.
        findViewById<AppCompatTextView>(R.id.textViewWallet).setOnClickListener {
            launchActivity<WalletActivity>()
        }
        findViewById<AppCompatTextView>(R.id.textViewVoucher).setOnClickListener {
            launchActivity<VoucherActivity>()
        }
        // A missing extra defaults to true.
        checkUserAddresses = intent.getBooleanExtra(CHECK_USER_ADDRESS, true)
        // The launch intent is routed the same way as later intents, so a deep link can open a
        // page straight from a fresh start.
        redirectToDeepLinkedPage(intent)
    }

    /**
     * Runs when a running instance receives a new intent. The drawer is closed first so the target
     * page is not hidden behind it. A true scrollToRestaurants extra takes priority, and any
     * deep-link data in the same intent is then ignored. The new intent is used directly because
     * getIntent is not replaced here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
        if (intent.getBooleanExtra("scrollToRestaurants", false))
            redirectToFoodLandingPageActivity(scrollToRestaurants = true)
        else {
            redirectToDeepLinkedPage(intent)
        }
    }

    /**
     * An intent with no data URI gives a null handler, which falls to the else branch and does
     * nothing. In the section branches, id uses a hard cast, so dataMap must hold it as a Long.
     * image and name use safe casts and may be null, and name fills both name and nameEn.
     */
    private fun redirectToDeepLinkedPage(intent: Intent) {
        val deepLinks = intent.data?.let { DeepLinksHandler(it) }
        when (deepLinks?.destination) {
            DeepLink.FOOD_LANDING -> {
                redirectToFoodLandingPageActivity()
            }
            DeepLink.PREMIUM_LANDING -> {
                redirectToPremiumSubPageActivity()
            }
            DeepLink.PICKUP -> {
                // Builds a filter on the fly with only id, name and nameEn set. The label comes
                // from the enum constant, and capitalize only raises the first character, so
                // PICKUP stays "PICKUP".
                LandingPageFilter().apply {
                    this.id = FilterType.PICK_UP.value
                    this.name = deepLinks.destination.name.capitalize()
                    this.nameEn = deepLinks.destination.name.capitalize()
                }.also { redirectToItemsSubPageActivity(it) }
            }
            DeepLink.CAKES -> {
                // Same shape as the PICKUP branch; the label here is "CAKES".
                LandingPageFilter().apply {
                    this.id = FilterType.CAKES.value
                    this.name = deepLinks.destination.name.capitalize()
                    this.nameEn = deepLinks.destination.name.capitalize()
                }.also { redirectToItemsSubPageActivity(it) }
            }
            DeepLink.HISTORY -> {
                launchActivity<OrdersListActivity>()
            }
            DeepLink.FOODERS_HUB -> {
                launchActivity<FoodersHubActivity>()
            }
            DeepLink.RESTAURANT -> {
                // Both values are hard casts, so the id and premium keys must be present with Long
                // and Boolean values.
                val restaurantId = deepLinks.dataMap["id"] as Long
                val isPremium = deepLinks.dataMap["premium"] as Boolean
                launchBrandDetailsActivity(restaurantId, isPremium = isPremium)
            }
            DeepLink.TASTE_FROM_AROUND_THE_WORLD -> {
                val aroundTheWorld = AroundTheWorld(image = deepLinks.dataMap["image"] as? String)
                aroundTheWorld.id = deepLinks.dataMap["id"] as Long
                aroundTheWorld.name = deepLinks.dataMap["name"] as? String
                aroundTheWorld.nameEn = deepLinks.dataMap["name"] as? String
                redirectToItemsSubPageActivity(aroundTheWorld)
            }
            DeepLink.FIND_YOUR_APPETITE -> {
                val findYourAppetite = FindYourAppetite(image = deepLinks.dataMap["image"] as? String)
                findYourAppetite.id = deepLinks.dataMap["id"] as Long
                findYourAppetite.name = deepLinks.dataMap["name"] as? String
                findYourAppetite.nameEn = deepLinks.dataMap["name"] as? String
                redirectToItemsSubPageActivity(findYourAppetite)
            }
            DeepLink.DEALS -> {
                val dealsForYou = DealsForYou(image = deepLinks.dataMap["image"] as? String)
                dealsForYou.id = deepLinks.dataMap["id"] as Long
                dealsForYou.name = deepLinks.dataMap["name"] as? String
                dealsForYou.nameEn = deepLinks.dataMap["name"] as? String
                redirectToItemsSubPageActivity(dealsForYou)
            }
            DeepLink.PREMIUM_FIND_YOUR_APPETITE -> {
                val premiumAppetite = PremiumAppetite(image = deepLinks.dataMap["image"] as? String)
                premiumAppetite.id = deepLinks.dataMap["id"] as Long
                premiumAppetite.name = deepLinks.dataMap["name"] as? String
                premiumAppetite.nameEn = deepLinks.dataMap["name"] as? String
                redirectToPremiumItemsSubPageActivity(premiumAppetite)
            }
            DeepLink.STORY -> {
                // Only starts the fetch. The viewer opens later, from handleStoryFetchingState,
                // once the state reaches Loaded.
                val storyId = deepLinks.dataMap["id"] as Long
                storiesViewModel.viewStory(storyId)
            }
            else -> Unit
        }
    }

    /**
     * Created on demand and kept for the life of the activity, so repeated loads reuse one dialog.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * The first true call only constructs the dialog, and later true calls show that same
     * instance. A false call dismisses the dialog if it exists and keeps it for reuse.
     */
    private fun showLoading(isLoading: Boolean) {
        if (isLoading && loadingDialog == null) loadingDialog = ProgressDialog(this)
        else if (isLoading) loadingDialog?.show()
        else loadingDialog?.dismiss()
    }

    /**
     * A loaded story is wrapped as one user holding one story, so StoriesViewer can play it like a
     * normal feed. The story's customer fields become the StoryUser. Failures reach handleError
     * together with the failed action.
     */
    private fun handleStoryFetchingState(state: AsyncState<StoryDetails>) {
        when (state) {
            AsyncState.Init -> showLoading(false)
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                val story = state.result
                val storyUser = StoryUser(
                    id = story.customerId,
                    name = story.customerName,
                    image = story.customerImage,
                    stories = arrayListOf(Story(story))
                )
                // The list has a single entry, so playback starts at position 0.
                StoriesViewer.Builder(
                    this,
                    supportFragmentManager,
                    arrayListOf(storyUser),
                    ShowStoriesFragment::class.java
                )
                    .withStoryStartPosition(0)
                    .show()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed, state.action)
            }
        }
    }

    /**
     * Only the progress animation depends on this state; failures also go to handleError.
     */
    private fun handleUserState(state: AsyncState<out User?>) {
        when (state) {
            AsyncState.Init -> showUserLoading(false)
            AsyncState.Loading -> showUserLoading(true)
            is AsyncState.Loaded -> {
                showUserLoading(false)
            }
            is AsyncState.Failed -> {
                showUserLoading(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private fun showUserLoading(isLoading: Boolean) {
        findViewById<LottieAnimationView>(R.id.progressBarUser).isVisible = isLoading
    }

    override fun onBackPressed() {
        // Closing the drawer consumes the press, as in FoodersHubActivity.
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.END)
            return
        }
        // With no current navigation fragment, the default back handling runs. Otherwise the
        // fragment gets the first chance only when enableBackClickOverride is set. If its
        // onBackPressed returns false, the press was not consumed and the default handling runs.
        supportFragmentManager.currentNavigationFragment?.apply {
            if (!enableBackClickOverride || !(this).onBackPressed()) {
                super.onBackPressed()
            }
        } ?: kotlin.run {
            super.onBackPressed()
        }
    }

    /**
     * Any language other than "ar" marks English as selected; for example, "fr" highlights
     * English. Tapping the language that is already active still logs the event and updates the
     * user property, but does not save the language again.
     */
    private fun setLanguageButtons(language: String) {
        changeButtonSelection(findViewById<MaterialButton>(R.id.buttonArabic), language == "ar")
        changeButtonSelection(findViewById<MaterialButton>(R.id.buttonEnglish), language != "ar")

        findViewById<MaterialButton>(R.id.buttonEnglish).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[9])
            logUserProfileEvent("en")
            if (language != "en")
                ResourceProvider(this).saveLanguage("en", true)
        }
        findViewById<MaterialButton>(R.id.buttonArabic).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[10])
            logUserProfileEvent("ar")
            if (language != "ar")
                ResourceProvider(this).saveLanguage("ar", true)
        }
    }

    /**
     * Selected buttons get white text, an accent fill and a white ripple. Unselected buttons get
     * black text, a white fill, a grey stroke and an accent ripple. The stroke is only written for
     * unselected buttons, so a selected button keeps whatever stroke it had before.
     */
    private fun changeButtonSelection(button: MaterialButton, isSelected: Boolean) {
        button.setTextColor(
            ContextCompat.getColor(
                this,
                if (isSelected) R.color.white else R.color.black
            )
        )
        button.backgroundTintList =
            ContextCompat.getColorStateList(
                this,
                if (isSelected) R.color.colorAccent else R.color.white
            )
        if (!isSelected)
            button.strokeColor = ContextCompat.getColorStateList(this, R.color.grey)
        button.rippleColor =
            ContextCompat.getColorStateList(
                this,
                if (isSelected) R.color.white else R.color.colorAccent
            )
    }

    private fun redirectToAllAddressesActivity() {
        // Request code for picking one of the saved addresses
        launchActivityForResult<AddressesActivity>(AddressesActivity.ADDRESSES_CODE)
    }

    private fun redirectToSetLocationActivity() {
        launchActivity<SetLocationActivity>()
    }

    /**
     * requireProfileUpdate receives a register-source value and a block that launches
     * SetLocationActivity for a result. Whether the block runs at once is decided by that
     * inherited method.
     */
    private fun redirectToAddNewAddressActivity() {
        requireProfileUpdate(EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES[2]) {
            // Request code for adding a new address
            launchActivityForResult<SetLocationActivity>(SetLocationActivity.SET_LOCATION_ACTIVITY)
        }
    }

    /**
     * Only updates the language property on the event logger; the caller logs the side-navigation
     * event separately.
     */
    private fun logUserProfileEvent(language: String) {
        eventLogger.updateUserLanguage(language)
    }

    /**
     * The header is hidden only for a guest who is not a fooder. For example, guest=true with
     * fooder=false hides it, while guest=true with fooder=true shows it. The avatar is gone for
     * every guest, and the logout entry is visible only for fooders.
     */
    private fun loadUserDetails(user: User) {
        findViewById<View>(R.id.viewHeader).isVisible = (!(user.guest && !user.fooder))
        findViewById<ImageView>(R.id.imageViewUserDrawer).isGone = user.guest
        // A null image URL becomes an empty string. A failed load and the loading placeholder both
        // show ic_user_placeholder.
        findViewById<ImageView>(R.id.imageViewUserDrawer).load(
            true,
            user.image ?: "",
            60,
            onFailed = {
                findViewById<ImageView>(R.id.imageViewUserDrawer).setImageResource(R.drawable.ic_user_placeholder)
            },
            placeholder = R.drawable.ic_user_placeholder
        )
        findViewById<AppCompatTextView>(R.id.buttonLogout).isVisible = user.fooder
        findViewById<TextView>(R.id.textViewUserName).text = user.nickname
        // The listener captures the user passed to this call and is replaced on each new emission.
        findViewById<View>(R.id.viewHeader).setOnClickListener {
            eventLogger.logSideNavigation(EVENT_SIDE_NAVIGATION_VALUES[0])
            if (user.fooder) launchActivity<FooderProfileActivity>()
            else
                // Guest account screen, the request code is also passed along as an extra
                launchActivityForResult<GuestUserActivity>(GuestUserActivity.UPDATE_PROFILE_CODE) {
                    putExtra(GuestUserActivity.REQUEST_CODE, GuestUserActivity.UPDATE_PROFILE_CODE)
                }
        }
        findViewById<AppCompatTextView>(R.id.buttonLogout).setOnClickListener {
            // Observers are removed before clearing, so updates emitted while the data is cleared
            // cannot reach them; for example, a null location would otherwise trigger the redirect
            // to SetLocationActivity. After clearing, finishAffinity finishes this activity and
            // the ones below it with the same affinity, and SplashActivity starts again.
            MessageDialog(
                this,
                message = getString(R.string.home_logout_message),
                confirmButtonText = getString(R.string.home_menu_button_logout),
                enableCancel = true,
                action = {
                    userViewModel.userLiveData.removeObservers(this)
                    userViewModel.currentLocationLiveData.removeObservers(this)
                    userViewModel.clearUserData {
                        finishAffinity()
                        launchActivity<SplashActivity>()
                    }
                })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    /**
     * Only action_menu is handled here, and it opens the drawer from the end side. Every other
     * item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_menu -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every return to the screen, so user data and addresses are requested again each
     * time.
     */
    override fun onResume() {
        super.onResume()
        userViewModel.getUserData()
        addressViewModel.getAddresses(checkUserAddresses)
        checkUserAddresses = false
    }

    fun redirectToPremiumSubPageActivity() {
        launchActivity<PremiumLandingPageActivity>()
    }

    /**
     * Each argument is added as an extra only when non-null, under the keys filter, banner and
     * cashback. With no arguments, the sub page starts with no extras.
     */
    fun redirectToRestaurantsSubPageActivity(
        filter: LandingPageFilter? = null,
        banner: RestaurantBanner? = null,
        cashbackBrand: CashbackBrand? = null
    ) {
        launchActivity<SubPageRestaurantsActivity> {
            if (filter != null) putExtra("filter", filter)
            if (banner != null) putExtra("banner", banner)
            if (cashbackBrand != null) putExtra("cashback", cashbackBrand)
        }
    }

    /**
     * Any SectionData goes under the single key data. The deep-link branches pass AroundTheWorld,
     * FindYourAppetite, DealsForYou and a LandingPageFilter this way.
     */
    fun redirectToItemsSubPageActivity(data: SectionData) {
        launchActivity<SubPageItemsActivity> {
            putExtra("data", data)
        }
    }

    /**
     * Navigates within the host instead of starting an activity. The destination receives
     * scrollToRestaurants, which is false unless the caller asks otherwise.
     */
    private fun redirectToFoodLandingPageActivity(scrollToRestaurants: Boolean = false) {
        findNavController(R.id.navHostFragment).navigate(R.id.landingPageFragment, Bundle().apply {
            putBoolean("scrollToRestaurants", scrollToRestaurants)
        })
    }

    private fun redirectToPremiumBrandsSubPageActivity(data: PremiumByCountryBrand) {
        launchActivity<SubPagePremiumBrandActivity> {
            putExtra("data", data)
        }
    }

    /**
     * Used by the PREMIUM_FIND_YOUR_APPETITE deep link to open the premium items page.
     */
    private fun redirectToPremiumItemsSubPageActivity(data: PremiumAppetite) {
        launchActivity<SubPagePremiumItemsActivity> {
            putExtra("data", data)
        }
    }

    companion object {
        /**
         * Intent extra key read in setupViews. When it is absent, the activity behaves as if it
         * were true.
         */
        const val CHECK_USER_ADDRESS = "check_user_address"
    }
}
