/*
 * Shows one restaurant's screen: a collapsing header with banner, logo, stories, status banner and
 * promo code, above a sticky-header menu list tied to category tabs, with a search box, a floating
 * cart and a cashback widget. Data arrives twice: at once from a Brand parcel in the intent, then
 * from RestaurantViewModel, which getBrandDetails asks again whenever the user's address changes.
 * Both paths feed setupRestaurantViews, so its view setup is written to survive repeated calls. A
 * loaded brand marked premium is handed to launchBrandDetailsActivity and this screen finishes.
 * The userScrolling flag is shared by the list's scroll listener and the tab listener, so each can
 * move the other without a loop, and menu taps pass through checkIfNewRestaurant before touching
 * the cart.
 */
package com.midarex.foodak2020.ui.restaurant

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Branch
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.CashbackRuleRanges
import com.midarex.foodak2020.models.brand.GalleryItem
import com.midarex.foodak2020.models.brand.MenuCategory
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.MenuItemViewHolder
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.brandmedia.RestaurantStoryGalleryActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.floating.FloatingCartHandler
import com.midarex.foodak2020.ui.cashback.CashbackWidget
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog
import com.midarex.foodak2020.ui.favourite.FavouriteState
import com.midarex.foodak2020.ui.favourite.FavouriteViewModel
import com.midarex.foodak2020.ui.favourite.FavouritingViewModel
import com.midarex.foodak2020.ui.order.history.FilledCartDialog
import com.midarex.foodak2020.utils.OpeningHoursManager
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.extensions.formatDecimal
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.extensions.formatted
import com.midarex.foodak2020.utils.extensions.toDurationText
import com.midarex.foodak2020.utils.extensions.show
import com.midarex.foodak2020.utils.extensions.hide
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.glide.preload
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_restaurant.*

import org.joda.time.DateTime
import org.joda.time.Duration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * restaurantAdapter is built with this activity as its MenuItemClickListener, so the show-more,
 * customize, box-customize and add-to-cart callbacks at the end of the class come from taps in the
 * menu list.
 */
class RestaurantDetailsActivity : BaseActivity(R.layout.activity_restaurant),
    RestaurantListAdapter.MenuItemClickListener {
    private val eventLogger by inject<EventLogger>()
    private val restaurantViewModel by viewModel<RestaurantViewModel>()
    private val favouritesViewModel by viewModel<FavouriteViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()

    /**
     * Set at the top of setupViews, before setupRestaurantViews reads or changes its favourited
     * flag.
     */
    private lateinit var favouriteLoaderView: FavouriteLoaderView
    /**
     * Lazy so that loadingLayout is not read while the activity is being constructed, before it
     * has any views.
     */
    private val listLoaderHandler by lazy { ListLoaderHandler(arrayListOf(loadingLayout)) }
    /**
     * One adapter for the activity's lifetime: getBrandDetails clears it on each reload and
     * setUpAdapter hands it a fresh data set.
     */
    private val restaurantAdapter = RestaurantListAdapter(this)

    /**
     * Taken from the nearest branch in loadBranchDetails and passed to the item dialog; stays 0 if
     * no brand with a nearest branch has been rendered.
     */
    var currentBranchId: Long = 0
    /**
     * Set from the rendered brand and compared with currentBrandIdInCart in checkIfNewRestaurant.
     */
    var currentBrandId: Long = 0
    /**
     * Address id the brand was last loaded for; null until the first location update.
     */
    private var currentAddressId: Long? = null
    var currentCashback: Cashback? = null
    /**
     * Brand of the order in the cart, refreshed by the cart observer; null when there is no cart
     * order, in which case checkIfNewRestaurant runs actions directly.
     */
    private var currentBrandIdInCart: Long? = null

    /**
     * Rules from the last Loaded brand; handleCashback hides the widget when this is empty.
     */
    private val cashbackRules = arrayListOf<CashbackRuleRanges>()

    /**
     * Shared by the list's scroll listener, onTabSelected and the delayed first-tab selection.
     * While true, onTabSelected returns at once, so tabs selected to follow a drag, or by the code
     * itself, never scroll the list back.
     */
    private var userScrolling = false
    /**
     * Adapter position of the ITEM_ID item, found in loadCategories and used by the delayed scroll
     * in setUpAdapter; -1 means there is no target.
     */
    private var currentItemIndex = -1

    /**
     * Kept so each setRestaurantBannerStatus call can dismiss the previous out-of-zone dialog
     * before it may create another.
     */
    private var messageDialog: MessageDialog? = null
    /**
     * Kept so setUpAdapter can detach the watcher from an earlier load; otherwise every reload
     * would add one more listener to editTextSearch.
     */
    private var searchTextWatcher: TextWatcher? = null
    /**
     * Built in loadBranchDetails and read by setRestaurantBannerStatus, which must therefore run
     * after it for the same branch.
     */
    private lateinit var openingHoursManager: OpeningHoursManager

    companion object {
        /**
         * Intent extra keys: RESTAURANT holds a Brand parcel, BRANCH_ID and BRAND_ID hold Long
         * ids, and ITEM_ID names a menu item to scroll to and expand.
         */
        const val RESTAURANT = "restaurant"
        const val BRANCH_ID = "branch_id"
        const val BRAND_ID = "brand_id"
        const val ITEM_ID = "item_id"
    }

    private val statusBarHeight: Int
        get() {
            var result = 0
            // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
            // when it is absent, and the height is then 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * Runs once per activity: window flags, the location observer that triggers loading, toolbar
     * sizing, an immediate render from the intent's Brand, then observers for brand results and
     * favourite actions.
     */
    override fun setupViews() {
        //region Favourite Animation
        favouriteLoaderView = FavouriteLoaderView(lottieViewHeart)

        //endregion

        //region Status Bar
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // With the transparent colour and the fullscreen layout flags below, the header is drawn
        // behind the status bar; setUpToolbarHeights then adds the bar's height back to the
        // toolbars.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window.statusBarColor = Color.TRANSPARENT
        this.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        //endregion

        userViewModel.currentLocationLiveData.observe(this) { location ->
            if (currentAddressId == null || currentAddressId != location?.address?.id) {
                // Loads only when the address id changes or none is stored yet. Since a null id is
                // stored as null, each update with a null address loads the brand again.
                currentAddressId = location?.address?.id
                getBrandDetails()
            }
        }

        // Each call adds statusBarHeight once more to the toolbar heights and paddings, so this
        // runs only here.
        setUpToolbarHeights()
        setUpCollapsingToolbar()

        (intent.getParcelableExtra(RESTAURANT) as? Brand)?.let {
            // Gives an immediate render from the parcel; setupRestaurantViews runs again with the
            // fresh brand when handleBrandsState receives it.
            setupRestaurantViews(it)
        }

        //region SearchBox
        editTextSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Collapses the header with animation when the search box gains focus, giving the
                // list more room.
                appbarLayout.setExpanded(false, true)
            }
        }
        //endregion

        restaurantViewModel.restaurantStateLiveData.observe(
            this,
            EventObserver {
                handleBrandsState(it)
            })
        favouritesViewModel.favouriteActionStateLiveData.observe(
            this,
            EventObserver {
                handFavouriteAction(it)
            })
    }

    /**
     * Starts a reload for the current address: empties the menu list, then asks the view model for
     * the brand. Results come back through handleBrandsState.
     */
    private fun getBrandDetails() {
        restaurantAdapter.clear()
        // null when BRANCH_ID is missing or not stored as a Long.
        val branchId = intent.extras?.get(BRANCH_ID) as? Long

        // A non-zero BRAND_ID wins; otherwise the id of the Brand parcel is used, and 0 if there
        // is no parcel.
        val brandId = if ((intent.getLongExtra(BRAND_ID, 0) == 0L))
            (intent.getParcelableExtra(RESTAURANT) as? Brand)?.id ?: 0L
        else
            intent.getLongExtra(BRAND_ID, 0)

        restaurantViewModel.getBrandById(brandId, branchId)
    }

    /**
     * Grows both toolbars by the status bar height and pads their tops by the same amount, so
     * their content sits below the bar the window now draws under. The layout heights must be
     * fixed pixel values for these sums to mean anything.
     */
    private fun setUpToolbarHeights() {
        //region Extend toolbar details below the status bar
        var secParams = toolbarDetails.layoutParams
        secParams.height = secParams.height + statusBarHeight
        toolbarDetails.layoutParams = secParams
        //endregion

        //region Extend toolbar below the status bar
        val params = toolbar.layoutParams
        params.height = params.height + statusBarHeight
        toolbar.layoutParams = params
        toolbar.setPaddingRelative(
            0,
            toolbar.paddingTop + statusBarHeight,
            0,
            0
        )
        toolbarDetails.setPaddingRelative(
            0,
            toolbarDetails.paddingTop + statusBarHeight,
            0,
            0
        )
        //endregion
    }

    /**
     * Drives every collapse effect from one number, percentage: 0 when the app bar is fully
     * expanded and 1 when fully collapsed, since verticalOffset runs from 0 down to minus
     * totalScrollRange.
     */
    private fun setUpCollapsingToolbar() {
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val percentage =
                Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
            //region banner fade
            if (percentage <= 0.1) {
                // The banner parts fade out over the first 10% of the collapse: percentage 0.05
                // gives alpha 0.5, and 0.1 gives 0.
                view1stSection.alpha = 1 - (percentage * 10)
                view2ndSection.alpha = 1 - (percentage * 10)
                view3rdSection.alpha = 1 - (percentage * 10)
                textViewBanner.alpha = 1 - (percentage * 10)
            } else if (view1stSection.alpha != 0F) {
                // Past 10% the alphas are zeroed once; the check keeps later offset changes from
                // rewriting them.
                view1stSection.alpha = 0F
                view2ndSection.alpha = 0F
                view3rdSection.alpha = 0F
                textViewBanner.alpha = 0F
            }
            //endregion

            //region Toolbar Image
            val maxHeightAndWidth = 25.px()
            val maxVariantWidthAndHeight = 50.px()
            val paddingStart = 16.px()
            val maxVariantMarginStart = 40.px()
            val toolbarImageParams = imageViewBrand.layoutParams as ConstraintLayout.LayoutParams
            // Over the first half of the collapse the logo shrinks and slides: percentage 0.25
            // gives newAlpha 0.5, a side of 25.px() plus half of 50.px(), and a start margin of
            // 16.px() plus half of 40.px(). At 0 the side is 25.px() plus 50.px() with margin
            // 16.px().
            if (percentage <= 0.5f) {
                val newAlpha = percentage * 2
                val variant =
                    ((1 - newAlpha) * maxVariantWidthAndHeight.toFloat()).toInt() + maxHeightAndWidth
                toolbarImageParams.height = variant
                toolbarImageParams.width = variant
                toolbarImageParams.marginStart =
                    paddingStart + ((maxVariantMarginStart) * (newAlpha)).toInt()
            } else {
                // From halfway on the logo keeps its smallest size and largest margin, the same
                // values the first branch reaches at percentage 0.5.
                toolbarImageParams.height = maxHeightAndWidth
                toolbarImageParams.width = maxHeightAndWidth
                toolbarImageParams.marginStart =
                    paddingStart + maxVariantMarginStart
            }
            //endregion

            //region Toolbar Icons
            val startColor: Int = Color.WHITE
            val endColor: Int = Color.BLACK

            // Blends the up-arrow tint from white at percentage 0 to black at 1, with a mid grey
            // at 0.5.
            val middle = ArgbEvaluator().evaluate(
                percentage,
                startColor,
                endColor
            ) as Int
            val upArrow = toolbar.navigationIcon
            upArrow?.setColorFilter(middle, PorterDuff.Mode.SRC_ATOP)
            //endregion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark status bar icons are requested only when the header is fully collapsed; at
                // any other offset the light-status-bar bit is cleared while the other flags are
                // kept.
                this.window.decorView.systemUiVisibility = if (percentage == 1.0F)
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            // Setting the params back is what makes the size and margin changes above take effect.
            imageViewBrand.layoutParams = toolbarImageParams
        })

        setToolbar(toolbar, true)
    }

    /**
     * Turns brand load states into UI: loader on or off, a render or hand-off on success, and a
     * dialog or the shared error handling on failure.
     */
    private fun handleBrandsState(brandState: BrandState) {
        when (val state = brandState.state) {
            AsyncState.Init -> listLoaderHandler.showLoading(false)
            AsyncState.Loading -> listLoaderHandler.showLoading(true)
            is AsyncState.Loaded -> {
                listLoaderHandler.showLoading(false)
                // isPremium is nullable; only an explicit true opens the other brand screen,
                // passing ITEM_ID (or -1) along, and closes this one.
                if (state.result.isPremium == true) {
                    launchBrandDetailsActivity(
                        state.result,
                        intent.getLongExtra(ITEM_ID, -1)
                    )
                    finish()
                } else {
                    setupRestaurantViews(state.result)
                }
                // Runs on both branches, after the render, so handleCashback sees the current
                // visibility of the cart and voucher views.
                cashbackRules.clear()
                cashbackRules.addAll(state.result.cashback?.cashbackRuleRanges ?: arrayListOf())
                handleCashback()
            }
            is AsyncState.Failed -> {
                listLoaderHandler.showLoading(false)
                // This server message gets its own dialog whose action closes the screen; every
                // other failure goes to handleError with the action carried by the state.
                if (state.failed.message == "no_brand_available") {
                    MessageDialog(
                        this,
                        message = getString(R.string.restaurant_details_status_deosnt_operate),
                        action = { finish() }
                    )
                } else {
                    handleError(state.failed, state.action)
                }
            }
        }
    }

    /**
     * Decides the cashback widget and bottom spacer. Called after each brand load and each cart
     * update, since both can change the rules or the floating cart's visibility.
     */
    private fun handleCashback() {
        if (cashbackRules.isEmpty()) {
            constraintLayoutCashback.hide()
        } else if (cartView.visibility == View.VISIBLE) {
            // The widget and a visible floating cart never show together.
            constraintLayoutCashback.hide()
        } else {
            constraintLayoutCashback.show()
            // A new CashbackWidget is built on each call from the current rules and the container
            // view.
            CashbackWidget(cashbackRules, constraintLayoutCashback)
        }
        viewSpace.layoutParams.apply {
            // The spacer is 100.px() tall when the voucher layout is visible and 50.px()
            // otherwise, and is shown whenever the cashback widget or the cart is visible.
            height = (if (constraintLayoutVoucher.visibility == View.VISIBLE) 100 else 50).px()
            viewSpace.layoutParams = this
        }
        if (constraintLayoutCashback.visibility == View.VISIBLE || cartView.visibility == View.VISIBLE) {
            if (viewSpace.visibility != View.VISIBLE) {
                viewSpace.show()
            }
        } else {
            if (constraintLayoutCashback.visibility != View.VISIBLE && cartView.visibility != View.VISIBLE)
                viewSpace.hide()
        }
    }

    /**
     * Favourite action states: on success the heart flips from its current state, matching the
     * click handler, which requests exactly that flip.
     */
    private fun handFavouriteAction(favouriteState: FavouriteState) {
        when (val state = favouriteState.state) {
            AsyncState.Init -> showLoadingFavourite(false)
            AsyncState.Loading -> showLoadingFavourite(true)
            is AsyncState.Loaded -> {
                showLoadingFavourite(false)
                favouriteLoaderView.favourite(!favouriteLoaderView.favourited)
            }
            is AsyncState.Failed -> {
                showLoadingFavourite(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private fun showLoadingFavourite(shouldShow: Boolean) {
        // Setting a click listener makes the progress bar clickable, so it consumes taps on itself
        // while it is visible.
        progressBarHeart.visibility = if (shouldShow) View.VISIBLE else View.GONE
        progressBarHeart.setOnClickListener { }
    }

    /**
     * Shows the customer stories row and resizes the collapsing header to match. It can run more
     * than once per screen, so each change is guarded by the current view state.
     */
    private fun setupStoriesViews(brand: Brand) {
        currentBrandId = brand.id
        val imageList = brand.nearestBranch?.branchStories?.customerImages ?: arrayListOf()
        val moreCustomers = brand.nearestBranch?.branchStories?.moreCustomers
        recyclerViewStories.setHasFixedSize(true)
        // Adds the overlap decoration only on the first call; otherwise each rerender would stack
        // another.
        if (recyclerViewStories.itemDecorationCount == 0) {
            recyclerViewStories.addItemDecoration(
                RecyclerViewOverlapDecoration()
            )
        }
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false
        )
        // In right-to-left layouts the horizontal list is reversed and stacked from the end, so
        // the stories start on the right.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            layoutManager.reverseLayout = true
            layoutManager.stackFromEnd = true
        }
        recyclerViewStories.layoutManager = layoutManager
        val extraHeight = 75.px()
        var params = collapsingToolbarLayout.layoutParams
        // The header grows by 75.px() only when the stories row goes from hidden to shown and
        // shrinks by the same amount only on the reverse change, so repeated calls with the same
        // data leave the height unchanged.
        if (imageList.isNotEmpty() && view3rdSection.visibility != View.VISIBLE) {
            params.height = params.height + extraHeight
            view3rdSection.visibility = View.VISIBLE
            collapsingToolbarLayout.layoutParams = params
            val menuViewAdapter = RestaurantStoryViewAdapter(this, imageList)
            recyclerViewStories.adapter = menuViewAdapter
            // The more-stories label shows moreCustomers whenever it is not 0.
            if (moreCustomers != 0) {
                textViewMore.visibility = View.VISIBLE
                textViewMore.text =
                    getString(
                        R.string.more_stories_text,
                        moreCustomers.toString()
                    )
            } else {
                textViewMore.visibility = View.GONE
            }
        } else if (imageList.isEmpty() && view3rdSection.visibility != View.GONE) {
            params.height = params.height - extraHeight
            view3rdSection.visibility = View.GONE
            collapsingToolbarLayout.layoutParams = params
        }
    }

    /**
     * Fills every header and menu view from one brand; called with the intent's parcel and again
     * with each loaded result, so listeners and observers here are replaced rather than added.
     */
    private fun setupRestaurantViews(brand: Brand) {
        setupStoriesViews(brand)

        currentCashback = brand.cashback
        currentBrandId = brand.id
        //region Name
        textViewToolbarTitle.text = brand.name
        //endregion

        //region View Pager
        val defaultBanner = brand.defaultPicture
        val images = brand.gallery ?: arrayListOf()
        setUpMenuViewPager(defaultBanner, images, brand.name ?: "")
        //endregion

        //region image
        imageViewBrand.load(
            true,
            brand.logo ?: "",
            10,
            onFailed = {
                imageViewBrand.setImageResource(R.drawable.ic_placeholder_brand)
            },
            placeholder = R.drawable.ic_placeholder_brand
        )
        imageViewBrand.setOnClickListener {
            imageViewBrand.setFullscreenExpand(arrayListOf(brand.logo ?: ""))
        }
        //endregion

        //region FavIcon
        textViewKitchen.text = brand.cuisineName
        // loadBranchDetails must come first: it builds the openingHoursManager that
        // setRestaurantBannerStatus reads. Without a nearest branch, the branch fields, menu and
        // status banner keep what they had.
        brand.nearestBranch?.let {
            loadBranchDetails(it)
            setRestaurantBannerStatus(it, brand.isDeliveryZone)
        }

        // The rating, a percent sign, then the review count inside the localized string.
        textViewReviews.text = "${brand.rate.formatDecimal()}% " + getString(
            R.string.restaurant_details_text_reviews,
            brand.rateCount.toString()
        )

        favouriteLoaderView.setInitial(brand.isFavorite)
        // The click asks for the opposite of the heart's current state; handFavouriteAction flips
        // the heart only after the request succeeds.
        lottieViewHeart.setOnClickListener {
            favouritesViewModel.addFavourite(
                FavouritingViewModel(
                    lottieViewHeart,
                    brand.id,
                    !favouriteLoaderView.favourited
                ), brand.name ?: ""
            )
        }

        //endregion

        //region FloatingCart
        val cartHandler = FloatingCartHandler(constraintLayoutCart)
        // Observers from an earlier call are dropped first, so each cart change updates only the
        // newest FloatingCartHandler.
        cartViewModel.cartLiveData.removeObservers(this)
        cartViewModel.cartLiveData.observe(this) { cart ->
            restaurantAdapter.setCartItems(cart?.cartOrder?.items ?: arrayListOf())
            cartHandler.updateView(cart?.cartOrder, cart?.voucher, cart?.cashback)
            // Records the cart's brand for checkIfNewRestaurant and reruns handleCashback, since
            // the floating cart's visibility may have changed.
            currentBrandIdInCart = cart?.cartOrder?.brand
            handleCashback()
        }

//endregion

        //region PromoCode

        val promoCode = brand.featuredPromoCode
        // A flat promo shows its value as currency; any other type shows the value followed by a
        // percent sign.
        if (promoCode != null) {
            constraintLayoutPromoCode.visibility = View.VISIBLE
            textViewPromoCodeDiscount.text = getString(
                R.string.restaurant_promo_code_discount,
                if (promoCode.promoCodeType == "flat") promoCode.promoCodeValue.toCurrency(
                    getString(
                        R.string.common_text_currency
                    )
                ) else "${promoCode.promoCodeValue} %"
            )
            textViewPromoCodeName.text = promoCode.promoCodeId
        } else {
            constraintLayoutPromoCode.visibility = View.GONE
        }

        //endregion
    }

    /**
     * Sets the banner image and wires both gallery buttons to the same click listener.
     */
    private fun setUpMenuViewPager(
        defaultImage: String?,
        galleryItems: List<GalleryItem>,
        brandName: String
    ) {
        imageViewBanner.load(
            true,
            defaultImage ?: "",
            null,
            onFailed = { imageViewBanner.setImageResource(R.drawable.ic_placeholder_brand_gallery) },
            placeholder = R.drawable.ic_placeholder_brand_gallery
        )
        imageViewBanner.setOnClickListener {
            imageViewBanner.setFullscreenExpand(arrayListOf(defaultImage ?: ""))
        }

        // Opens the story gallery with a copy of the gallery items, the brand name and the brand
        // id read at click time, then cross-fades instead of the default transition.
        val clickListener = View.OnClickListener {
            val intent = Intent(this, RestaurantStoryGalleryActivity::class.java)
            intent.apply {
                putExtra("gallery_items", ArrayList(galleryItems))
                putExtra("brand_name", brandName)
                putExtra(BRAND_ID, currentBrandId)
            }
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        buttonMedia.setOnClickListener(clickListener)

        buttonViewStories.setOnClickListener(clickListener)
    }

    /**
     * Applies one branch: opening hours, minimum order, fees, delivery time and the menu. Each
     * missing value shows a dash in its text view.
     */
    private fun loadBranchDetails(branch: Branch) {
        openingHoursManager = OpeningHoursManager(branch.openingHours)
        currentBranchId = branch.id

        textViewMinOrder.text = branch.minimumCharge
            ?.let {
                getString(
                    R.string.restaurant_details_text_min_order,
                    it.toCurrency(getString(R.string.common_text_currency))
                )
            }
                ?: "-"

        textViewOpeningHours.text = openingHoursManager.getOpeningHoursString()
        textViewDeliveryFee.text = branch.deliveryFees?.toCurrency(getString(R.string.common_text_currency))
            ?: "-"

        textViewDeliveryTime.text = branch.deliveryTime?.toDurationText(this)
            ?: "-"

        // A null menu leaves the list as getBrandDetails cleared it.
        branch.menu?.let {
            loadCategories(it)
        }
    }

    /**
     * Picks at most one status message for the header banner, in this order: closed, outside the
     * delivery zone, busy, pending, closing soon (1 to 59), otherwise none. Outside the zone a
     * dialog is created as well.
     */
    private fun setRestaurantBannerStatus(branch: Branch, isDeliveryZone: Boolean) {
        var message: String? = null
        val timeTillClose = openingHoursManager.getTimeTillClose()
        // Dismissing first keeps a reload from leaving an old out-of-zone dialog on screen.
        messageDialog?.dismiss()
        when {
            timeTillClose <= 0 -> {
                val nextTimeStamp = openingHoursManager.getNextTimeStamp()
                // Whole days until the next opening. At 22:00 with the next opening two days later
                // at 09:00 the gap is 1 day 11 hours, so the message names the weekday and time; a
                // next opening later today gives 0 days and only the time.
                val daysAsClose = Duration(DateTime.now(), nextTimeStamp.dateTime)

                message = if (daysAsClose.standardDays > 0) {
                    getString(
                        R.string.restaurant_details_status_closed_day,
                        nextTimeStamp.dateTime.formatted("EEE"),
                        nextTimeStamp.dateTime.formatted("h:mm aa"),
                    )
                } else if (nextTimeStamp.dateTime.isAfterNow) {
                    getString(
                        R.string.restaurant_details_status_closed,
                        nextTimeStamp.dateTime.formatted("h:mm aa")
                    )
                } else {
                    ""
                }
            }
            // Reached only when the branch is open; the dialog and banner text depend on the
            // branch's order type.
            !isDeliveryZone -> {
                when (branch.type) {
                    OrderType.TAKEAWAY -> {
                        messageDialog = MessageDialog(
                            this,
                            message = getString(R.string.restaurant_details_status_no_zone_takeaway)
                        )
                        message = getString(R.string.restaurant_details_status_no_zone_takeaway)
                    }
                    OrderType.DELIVERY_AND_TAKEAWAY -> {
                        messageDialog = MessageDialog(
                            this,
                            message = getString(R.string.restaurant_details_status_no_zone_delivery_takeaway)
                        )
                        message = getString(R.string.restaurant_details_status_no_zone_takeaway)
                    }
                    else -> {
                        messageDialog = MessageDialog(
                            this,
                            message = getString(R.string.restaurant_details_status_no_zone_delivery)
                        )
                        message = getString(R.string.restaurant_details_status_no_zone_delivery)
                    }
                }
            }
            branch.statusOnApp == "busy" -> message =
                getString(R.string.restaurant_details_status_busy)
            branch.statusOnApp == "pending" -> message =
                getString(R.string.restaurant_details_status_pending)
            // Reached only when open, inside the zone and neither busy nor pending; a
            // timeTillClose from 1 to 59 goes into the closing-soon text.
            timeTillClose in 1..59 -> message = getString(
                R.string.restaurant_details_status_closes_soon,
                timeTillClose.toString()
            )
        }

        val extraHeight = 43.px()
        var params = collapsingToolbarLayout.layoutParams
        // The header grows by 43.px() only when the banner goes from hidden to shown and shrinks
        // only on the reverse, so repeated calls with the same state leave its height alone.
        if (message != null && textViewBanner.visibility != View.VISIBLE) {
            params.height = params.height + extraHeight
            textViewBanner.visibility = View.VISIBLE
            collapsingToolbarLayout.layoutParams = params
        } else if (message == null && textViewBanner.visibility != View.GONE) {
            params.height = params.height - extraHeight
            textViewBanner.visibility = View.GONE
            collapsingToolbarLayout.layoutParams = params
        }
        textViewBanner.text = message
    }

    /**
     * Builds one tab per category and a flat list of the categories' items, marking the ITEM_ID
     * item as the scroll target, then hands the list to setUpAdapter.
     */
    private fun loadCategories(categories: List<MenuCategory>) {
        val list = arrayListOf<AbstractFlexibleItem<*>>()
        // Old tabs are removed first, so a reload does not append a second set.
        tabLayout.removeAllTabs()
        categories.forEachIndexed { index, menuCategory ->
            //region Tabs
            tabLayout.newTab()
                .apply {
                    text = menuCategory.name
                    // The tag lets onTabSelected find this category's rows in the adapter.
                    tag = menuCategory
                }
                .let {
                    tabLayout.addTab(it)
                }
            //endregion
            menuCategory.items?.forEach { item ->
                item.header = menuCategory
                if (item.id == intent.getLongExtra(ITEM_ID, -1)) {
                    // This is the scroll target for the item named by ITEM_ID. It adds one header
                    // row for each category up to and including this one to the count of items
                    // already collected. For example, the third item of the second category, after
                    // 3 items in the first, gives 2 + 5 = 7. If several items match, the last one
                    // wins.
                    currentItemIndex = index + 1 + list.size
                    item.expand = true
                }
                // Starts loading each item's image before its row is shown.
                preload(
                    true,
                    item.image ?: "",
                    20,
                    resize = 300
                )
                list.add(item)
            }
        }

        // Select the first tab without scrolling the list; onTabSelected ignores it while userScrolling is true
        Handler(Looper.getMainLooper()).postDelayed(
            {
                userScrolling = true
                if (tabLayout.childCount > 0) {
                    tabLayout.getTabAt(0)?.select()
                }
                userScrolling = false
            },
            100
        )
        // Runs right away, so the adapter is filled before the delayed tab selection above fires.
        setUpAdapter(categories, list)
    }

    /**
     * Installs the list, its scroll-to-tab sync, the jump to the ITEM_ID item, the search filter
     * and the tab-to-list scroll. Earlier scroll, text and tab listeners are removed first, so a
     * reload replaces rather than stacks them.
     */
    private fun setUpAdapter(
        categories: List<MenuCategory>,
        items: ArrayList<AbstractFlexibleItem<*>>
    ) {
        recyclerView.clearOnScrollListeners()
        val recyclerViewLayoutManager = SmoothScrollLinearLayoutManager(this)

        recyclerView.apply {
            layoutManager = recyclerViewLayoutManager
            adapter = restaurantAdapter
            itemAnimator = null
            clearOnScrollListeners()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> userScrolling = false
                        // userScrolling follows the drag: set when the user starts dragging and
                        // cleared only when the list comes to rest, so fling motion after a drag
                        // still counts.
                        RecyclerView.SCROLL_STATE_DRAGGING -> userScrolling = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Scrolls not started by a drag, such as those from a tab tap, do not move the
                    // tabs.
                    if (!userScrolling) return

                    val currentPosition =
                        recyclerViewLayoutManager.findFirstVisibleItemPosition()
                    val item =
                        restaurantAdapter.getItem(currentPosition)
                    // The first visible row is either a category header or an item; both map to a
                    // category index, and any other row gives -1 and leaves the tabs alone.
                    val indexInList = when (item) {
                        is MenuCategory -> {
                            categories.indexOf(item)
                        }
                        is MenuItem -> {
                            categories.indexOf(item.header)
                        }
                        else -> {
                            -1
                        }
                    }

                    if ((indexInList != -1) && (indexInList != tabLayout.selectedTabPosition)) {
                        // Selecting the tab triggers onTabSelected, which returns early while userScrolling is true
                        tabLayout.getTabAt(indexInList)?.select()
                    }
                }
            })
        }

        restaurantAdapter.updateDataSet(items, true)

        // After 500 ms, if there is a target, collapses the header and places the target row
        // 76.px() below the top of the list.
        Handler(Looper.getMainLooper()).postDelayed({
            //region Scroll To item

            if (currentItemIndex != -1) {
                appbarLayout.setExpanded(false, true)
                userScrolling = false
                if (recyclerView.layoutManager != null && recyclerView.layoutManager is LinearLayoutManager) {
                    val layoutManager =
                        (recyclerView.layoutManager as LinearLayoutManager)
                    layoutManager.scrollToPositionWithOffset(currentItemIndex, 76.px())
                }
            }
            //endregion
        }, 500)

        // Headers stick to the top and are shown at startup; both drag modes are off.
        restaurantAdapter.setLongPressDragEnabled(false)
            .setStickyHeaderElevation(2)
            .setDisplayHeadersAtStartUp(true)
            .setStickyHeaders(true)
            .setHandleDragEnabled(false)
            .setAnimateToLimit(Int.MAX_VALUE)

        searchTextWatcher?.let { editTextSearch.removeTextChangedListener(it) }
        searchTextWatcher = object : TextWatcher {
            // Each edit shows the clear icon only for non-empty text, jumps to the top, logs the
            // query and filters the adapter with it.
            override fun afterTextChanged(s: Editable?) {
                imageViewClear.visibility =
                    if (editTextSearch.text.toString().isNotEmpty()) View.VISIBLE else View.GONE
                recyclerView.scrollToPosition(0)
                restaurantViewModel.logSearchEvent(editTextSearch.text.toString())
                restaurantAdapter.setFilter(editTextSearch.text.toString())
                restaurantAdapter.filterItems()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        editTextSearch.addTextChangedListener(searchTextWatcher)

        // Clearing the text fires afterTextChanged, which hides this icon and filters again with
        // no text.
        imageViewClear.setOnClickListener {
            editTextSearch.setText("")
        }

        //region Listeners
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Tabs without a MenuCategory tag are ignored.
                    val category = (tab.tag as? MenuCategory
                        ?: return)
                    //  first be sure it's called by user and not in onScrolled
                    if (userScrolling) return
                    // A user tap collapses the header and scrolls the list to the tapped category.
                    appbarLayout.setExpanded(false, true)
                    userScrolling = false
                    // Position of this category's header, just before its first item
                    var position = restaurantAdapter.getSectionItemPositions(category)
                        .takeIf {
                            it.size > 0
                        }?.let {
                            it[0] - 1
                        } ?: 0
                    // A category with no rows falls back to position 0, the top. Long trips jump
                    // near the target before smoothing: last visible row 10 and header 30 give
                    // diff 20, a jump to 26; header 2 and last visible row 20 give diff -18, a
                    // jump to 10. Smaller gaps scroll smoothly from where they are.
                    val diff = position - recyclerViewLayoutManager.findLastVisibleItemPosition()
                    if (abs(diff) > 4 && diff > 0) {
                        // Jump close to the target before smooth scrolling
                        recyclerView.scrollToPosition(position - 4)
                    } else if (abs(diff) > 8 && diff < 0) {
                        // Jump close to the target before smooth scrolling
                        recyclerView.scrollToPosition(position + 8)
                    }
                    recyclerView.smoothScrollToPosition(position)
                    // Logs a fixed entry, picked by index from
                    // EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES, for each tab-driven scroll.
                    eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[5])
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Tapping the current tab again scrolls back to that category's header.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }

        })
        //endregion
    }

    /**
     * Shows the item's name and description in a message dialog and logs another fixed action
     * entry.
     */
    override fun onShowMoreClick(item: MenuItem) {
        MessageDialog(
            this, item.name, item.description
        )
        eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[4])
    }

    override fun onCustomizeClick(item: MenuItem, itemInCart: Boolean) {
        // Both customize paths go through the cart-brand check; the action object is run once the
        // check passes.
        checkIfNewRestaurant(CustomizeClickAction(itemInCart, this, item))
    }

    override fun onBoxCustomizeClick(item: MenuItem, itemInCart: Boolean) {
        checkIfNewRestaurant(BoxCustomizeClickAction(itemInCart, this, item))
    }

    override fun onAddToCartClick(
        item: MenuItem,
        holder: MenuItemViewHolder,
        quantity: Int,
        cartItem: OrderItem?
    ) {
        // The dialog gets the current brand, branch and cashback plus the matching cart item, if
        // any.
        checkIfNewRestaurant {
            ItemDetailsAndCustomizeDialog.newInstance(
                currentBrandId,
                currentBranchId,
                item,
                currentCashback,
                cartItem
            ).show(
                supportFragmentManager,
                "ItemDetailsAndCustomizeDialog"
            )
        }
    }

    /**
     * Guards any cart change: if the cart holds an order from another brand, FilledCartDialog is
     * shown and the callback passed to it clears the cart and then runs the action. With no cart
     * order, or one for this brand, the action runs at once.
     */
    private fun checkIfNewRestaurant(action: (() -> Unit)) {
        if (currentBrandIdInCart != null && currentBrandId != currentBrandIdInCart) {
            FilledCartDialog(this) {
                cartViewModel.clearCart()
                action()
            }
        } else {
            action()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cart screen may report a new delivery fee; -1.0 marks its absence, and any other
        // value replaces the shown fee.
        if (requestCode == CartActivity.CART_ACTIVITY && data != null) {
            val newFees = data.getDoubleExtra("new_delivery_fees", -1.0)
            if (newFees != -1.0) {
                textViewDeliveryFee.text =
                    newFees.toCurrency(getString(R.string.common_text_currency))
            }
        }
    }
}
