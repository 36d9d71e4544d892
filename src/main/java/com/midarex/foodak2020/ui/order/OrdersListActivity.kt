/*
 * Shows the signed-in user's past orders in a sticky-header Epoxy list and handles actions on each
 * order. The list reloads on every resume and on swipe-to-refresh. Repeating an order runs in a
 * fixed order: onRepeatOrderClick saves the order and brand and opens the address picker. The
 * chosen address goes to a branch check, and that check's continuation asks for the reorder.
 * handleReorderState then shows any dialogs, adds the items to the cart and opens the cart.
 * Posting about an order sends fooder users to the camera, then through the photo or video editor
 * and a share screen; currentFileURI and isVideo let a cancelled share reopen the same editor.
 */
package com.midarex.foodak2020.ui.order

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.stickyheader.StickyHeaderLinearLayoutManager
import com.gowtham.library.utils.TrimVideo
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.cameragallery.CameraGalleryActivity
import com.midarex.foodak2020.ui.cart.CartActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.ui.foodershub.addstory.SendStory
import com.midarex.foodak2020.ui.foodershub.addstory.ShareStoryActivity
import com.midarex.foodak2020.ui.order.history.FilledCartDialog
import com.midarex.foodak2020.ui.order.history.OrderHistoryActivity
import com.midarex.foodak2020.ui.order.history.ReorderAllItemsUnavailableDialog
import com.midarex.foodak2020.ui.order.history.ReorderItemState
import com.midarex.foodak2020.ui.order.history.ReorderItemsPriceChangeDialog
import com.midarex.foodak2020.ui.order.history.ReorderMissingCustomizationDialog
import com.midarex.foodak2020.ui.order.history.ReorderRestaurantCloseDialog
import com.midarex.foodak2020.ui.order.history.ReorderViewModel
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.extensions.makeVisible
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.viewmodels.UserViewModel
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic
import ly.img.android.pesdk.assets.font.basic.FontPackBasic
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.ui.activity.EditorBuilder
import ly.img.android.pesdk.ui.activity.VideoEditorBuilder
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements OrderClickListener so the row callbacks fired from OrdersController land in this
 * activity; the layout supplies the toolbar, banner, refresh layout and recycler view looked up in
 * setupViews.
 */
class OrdersListActivity : BaseActivity(
    R.layout.activity_orders_list
), OrderClickListener {

    /**
     * Holds the last value sent by the user-type observer in setupViews; only onPostItClick reads
     * it, and it checks first that a value has arrived.
     */
    private lateinit var userType: UserViewModel.UserTypeState
    val list = ArrayList<AbstractFlexibleItem<*>>()
    /**
     * Created on the first loading request and then kept, so later loading states reuse one dialog
     * instead of stacking new ones.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * The order whose post flow is running; it is passed to the camera screen and again to the
     * share screen after each editor result, so it must outlive the editor round trip.
     */
    private var currentPostItDetails: OrderDetails? = null
    /**
     * The order chosen for repeating; its id drives getReorder, and its brand, nearest branch and
     * special instructions fill the cart request in addReorderItemsToCart.
     */
    private var currentReorderDetails: OrderDetails? = null
    /**
     * Brand of the order being repeated; used for the branch check, the different-brand cart
     * comparison and the brand screen opened when no item can be reordered.
     */
    private var currentBrand: Brand? = null
    private val eventLogger: EventLogger by inject()
    /**
     * Last URI returned by an editor; together with isVideo it picks which editor reopens when the
     * share screen comes back cancelled.
     */
    private var currentFileURI: Uri? = null
    private var isVideo: Boolean = false

    /**
     * Builds a new photo-editor settings list with the basic filter, font, frame and overlay packs
     * plus the emoticon and shape stickers; a fresh instance per call lets openPhotoEditor add its
     * tool list and source without touching earlier settings.
     */
    private fun createPESDKSettingsList(): PhotoEditorSettingsList {
        return PhotoEditorSettingsList().apply {
            configure<UiConfigFilter> {
                it.setFilterList(FilterPackBasic.getFilterPack())
            }
            configure<UiConfigText> {
                it.setFontList(FontPackBasic.getFontPack())
            }
            configure<UiConfigFrame> {
                it.setFrameList(
                    FramePackBasic.getFramePack()
                )
            }
            configure<UiConfigOverlay> {
                it.setOverlayList(OverlayPackBasic.getOverlayPack())
            }
            configure<UiConfigSticker> {
                it.setStickerLists(
                    StickerPackEmoticons.getStickerCategory(),
                    StickerPackShapes.getStickerCategory()
                )
            }
        }
    }

    /**
     * Same asset packs as the photo variant, but on the video settings type and with saved videos
     * written to the DCIM gallery folder.
     */
    private fun createVesdkSettingsList(): VideoEditorSettingsList {
        return VideoEditorSettingsList().apply {
            configure<UiConfigFilter> {
                it.setFilterList(FilterPackBasic.getFilterPack())
            }
            configure<UiConfigText> {
                it.setFontList(FontPackBasic.getFontPack())
            }
            configure<UiConfigFrame> {
                it.setFrameList(
                    FramePackBasic.getFramePack()
                )
            }
            configure<UiConfigOverlay> {
                it.setOverlayList(OverlayPackBasic.getOverlayPack())
            }
            configure<UiConfigSticker> {
                it.setStickerLists(
                    StickerPackEmoticons.getStickerCategory(),
                    StickerPackShapes.getStickerCategory()
                )
            }
            configure<VideoEditorSaveSettings> {
                it.setOutputToGallery(Environment.DIRECTORY_DCIM)
            }
        }
    }

    private val ordersViewModel by viewModel<OrdersViewModel>()
    private val reorderViewModel by viewModel<ReorderViewModel>()
    private val resourceProvider by inject<ResourceProvider>()
    /**
     * Lazy, so the intent extra is read on first use after the activity exists; the ADD_POST flag
     * reaches the controller and is the same flag that shows the banner in setupViews.
     */
    private val ordersController by lazy {
        OrdersController(
            this,
            resourceProvider,
            intent.getBooleanExtra(ADD_POST, false)
        )
    }
    private val cartViewModel by viewModel<CartViewModel>()

    /**
     * PESDK_RESULT (1) and VESDK_RESULT (2) are request codes that tell photo and video editor
     * results apart in onActivityResult; IS_VIDEO is the extra key that tells ShareStoryActivity
     * which media extra to read.
     */
    companion object {
        const val ADD_POST = "add_post"
        const val PESDK_RESULT = 1
        const val VESDK_RESULT = 2
        const val IS_VIDEO = "isVideo"
    }

    /**
     * Wires views and observers once; every observer is bound to this activity's lifecycle, so
     * LiveData updates stop arriving after it is destroyed.
     */
    override fun setupViews() {

        setToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.home_menu_history_title)

        // The banner appears only when the screen was opened with ADD_POST set; otherwise it keeps
        // its layout visibility.
        if (intent.getBooleanExtra(ADD_POST, false)) {
            findViewById<TextView>(R.id.textViewBanner).makeVisible()
        }

        userViewModel.userTypeStateLiveData.observe(this) {
            userType = it
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is hidden at once; new orders arrive later through ordersStateLiveData,
            // not through the refresh indicator.
            swipeRefreshLayout.isRefreshing = false
            ordersViewModel.getOrders()
        }

        // Lets orderTrackingWidget follow this activity's lifecycle; onViewProgressClick later
        // asks the same widget to show tracking.
        lifecycle.addObserver(orderTrackingWidget)

        val stickyLayoutManager = StickyHeaderLinearLayoutManager(
            this
        )

        // Keep the list scrolled to the top when items are inserted at the start
        ordersController.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only inserts at position 0 scroll the list; rows added further down leave the user's
            // scroll position alone.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    stickyLayoutManager.scrollToPosition(0)
                }
            }
        })

        findViewById<EpoxyRecyclerView>(R.id.recyclerView).apply {
            setLayoutManager(stickyLayoutManager)
            setController(ordersController)
        }

        // A null state is skipped, so the controller keeps showing its last data.
        ordersViewModel.ordersStateLiveData.observe(this) { state ->
            if (state != null) {
                ordersController.setData(state)
            }
        }

        // Reorder progress from getReorder is routed here; the request itself is made in the
        // branch-check continuation in onActivityResult.
        reorderViewModel.reorderItemStateLiveData.observe(this, EventObserver {
            handleReorderState(it)
        })

        // Branch-check states from checkForNewBranch are routed here; each carries the
        // continuation to run once the address is accepted.
        cartViewModel.checkNewLocationLiveData.observe(this, EventObserver {
            handleCheckNewLocationState(it)
        })
    }

    /**
     * Refreshes the user type and orders each time the screen returns to the front, including
     * after the cart, order detail, camera and editor screens close.
     */
    override fun onResume() {
        super.onResume()
        userViewModel.getUserType()
        ordersViewModel.getOrders()
    }

    /**
     * Loading shows progress. If the address is inside the delivery zone, the continuation runs at
     * once. Otherwise the dialog depends on the branch's order type: takeaway types only inform
     * and then continue with the cart kept. The other types offer to clear the cart first, and
     * cancelling stops the reorder there. A failure offers a retry through the state's own action.
     */
    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {
        when (checkNewLocationState.state) {
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                if (checkNewLocationState.state.result.isDeliveryZone) {
                    checkNewLocationState.continueAction?.invoke()
                } else {
                    when (checkNewLocationState.state.result.type) {

                        OrderType.TAKEAWAY, OrderType.DELIVERY_AND_TAKEAWAY,
                        -> {
                            MessageDialog(
                                context = this,
                                message = getString(R.string.change_address_message_takeaway),
                                action = {
                                    checkNewLocationState.continueAction?.invoke()
                                }
                            )
                        }

                        // A null type falls into this group with NONE and DELIVERY, so an unknown
                        // type also takes the clear-cart path.
                        OrderType.NONE, OrderType.DELIVERY, null,
                        ->
                            MessageDialog(
                                context = this,
                                message = getString(R.string.change_address_message_clear_cart),
                                confirmButtonText = getString(R.string.cart_button_clear_cart),
                                enableCancel = true,
                                action = {
                                    cartViewModel.clearCart()
                                    checkNewLocationState.continueAction?.invoke()
                                }
                            )
                    }
                }
            }

            is AsyncState.Failed -> {
                showLoading(false)
                MessageDialog(
                    context = this,
                    message = checkNewLocationState.state.failed.message,
                    confirmButtonText = getString(R.string.action_retry),
                    enableCancel = true,
                    action = {
                        checkNewLocationState.state.action?.invoke()
                    }
                )
            }
        }
    }

    /**
     * Sorts the returned items into price-changed, unavailable and missing-customization lists.
     * One item can land in several lists; an item whose price changed and that is also unavailable
     * appears in two. Whichever dialog is confirmed, the whole state.result list is passed to
     * addReorderItemsToCart, not a filtered one.
     */
    private fun handleReorderState(reorderItemState: ReorderItemState) {
        when (val state = reorderItemState.state) {
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)

                val priceChangedList = ArrayList<ReorderItem>()
                val unavailableList = ArrayList<ReorderItem>()
                val missingCustomizationList = ArrayList<ReorderItem>()
                state.result.forEach {
                    if (it.priceChanged)
                        priceChangedList.add(it)
                    if (it.itemUnavailable)
                        unavailableList.add(it)
                    if (it.itemCustomizationMissing)
                        missingCustomizationList.add(it)
                }
                // Unavailable or missing-customization items take precedence, so an order with
                // both a price change and an unavailable item only shows this dialog.
                if (unavailableList.isNotEmpty() || missingCustomizationList.isNotEmpty()) {
                    ReorderMissingCustomizationDialog(
                        this,
                        missingCustomizationList,
                        unavailableList
                    ) { // Missing customization dialog
                        addReorderItemsToCart(state.result)
                    }
                } else if (priceChangedList.isNotEmpty()) { // If price is changed
                    ReorderItemsPriceChangeDialog(
                        this,
                        priceChangedList
                    ) {
                        addReorderItemsToCart(state.result)
                    }
                } else { // If everything looks good
                    // If the cart already holds items of a different brand, ask before adding
                    if (reorderItemState.filledCart && currentBrand?.id != reorderItemState.cartBrandId) {
                        FilledCartDialog(this) {
                            addReorderItemsToCart(state.result)
                        }
                        // The return keeps the items from being added before the user confirms;
                        // the dialog's callback adds them once.
                        return
                    }
                    addReorderItemsToCart(state.result)
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                // The failure message is matched as a code: two known values get dedicated
                // dialogs, and any other message goes to handleError with the state's retry
                // action.
                when (state.failed.message) {
                    "no_item_available" -> {
                        ReorderAllItemsUnavailableDialog(this) {
                            // Opens the brand's details so the user can order afresh when none of
                            // the old items are available.
                            launchBrandDetailsActivity(currentBrand!!)
                        }
                    }
                    "branch_closed" -> {
                        ReorderRestaurantCloseDialog(this)
                    }
                    else -> {
                        handleError(state.failed, state.action)
                    }
                }
            }
        }
    }

    /**
     * Last step of the repeat flow, reached only from the callback in addReorderItemsToCart once
     * the cart update finishes.
     */
    private fun redirectToCartActivity() {
        Intent(this, CartActivity::class.java).apply {
            startActivityForResult(this, CartActivity.CART_ACTIVITY, null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Brand and branch ids fall back to 0 and the instructions to an empty string when the stored
     * order or its brand is null; the cart screen opens only from the completion callback.
     */
    private fun addReorderItemsToCart(items: List<ReorderItem>) {
        cartViewModel.addReorderedItemsToCart(
            items,
            brand_id = currentReorderDetails?.brand?.id ?: 0,
            branch_id = currentReorderDetails?.brand?.nearestBranch?.id ?: 0,
            specialInstructions = currentReorderDetails?.specialInstructions ?: ""
        ) {
            redirectToCartActivity()
        }
    }

    /**
     * The first show request only builds and stores the dialog; later show requests call show() on
     * the stored one, and a hide request dismisses it but keeps it for reuse.
     */
    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Sends the whole order under "order_detail", so OrderDetails has to be a type putExtra
     * accepts.
     */
    override fun onItemClick(item: OrderDetails) {
        Intent(this, OrderHistoryActivity::class.java).apply {
            putExtra("order_detail", item)
            startActivity(this)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onViewProgressClick(item: OrderDetails) {
        orderTrackingWidget.showOrderTracking(item)
    }

    /**
     * The logged value is taken from EventLogger.EVENT_HISTORY_VALUES at index 2. Saving the order
     * and brand first matters, because the address result, branch check and reorder handler all
     * read them later.
     */
    override fun onRepeatOrderClick(item: OrderDetails) {
        eventLogger.logHistory(EventLogger.EVENT_HISTORY_VALUES[2])
        currentReorderDetails = item
        currentBrand = item.brand
        redirectToSelectAddressActivity()
    }

    private fun redirectToSelectAddressActivity() {
        Intent(this, AddressesActivity::class.java).apply {
            startActivityForResult(this, AddressesActivity.ADDRESSES_CODE, null)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onPostItClick(item: OrderDetails) {
        // userType is lateinit; a click before the observer in setupViews has delivered a value
        // is ignored.
        if (!::userType.isInitialized) return
        // Only fooder users go on to the camera; anyone else is sent to FooderUserActivity with
        // return_to_page set.
        if (userType == UserViewModel.UserTypeState.FooderUser) {
            eventLogger.logHistory(EventLogger.EVENT_HISTORY_VALUES[3])
            // Saved here so both editor result branches can attach the same order to the share
            // screen.
            currentPostItDetails = item
            Intent(this, CameraGalleryActivity::class.java).apply {
                putExtra("postOrderDetails", currentPostItDetails)
                startActivity(this)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        } else {
            Intent(this, FooderUserActivity::class.java).apply {
                putExtra("return_to_page", true)
                startActivity(this)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onFilterClick() {
        // The filter state is kept inside the controller; this activity only forwards the click.
        ordersController.updatePreviousTypeFilter()
    }

    /**
     * Checks run in order: a cancelled share (result code 0) first, then the address picker, the
     * video trimmer, and finally the photo and video editor results, each split into OK and
     * cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from ShareStoryActivity without posting: reopen the editor
        if (requestCode == SendStory.SHARE_STORY && resultCode == 0) {

            // A video reopens even when the stored URI is null, since openVideoEditor accepts
            // null; a photo reopens only when a URI was saved.
            if (isVideo) {
                openVideoEditor(currentFileURI)
            } else {
                currentFileURI?.let {
                    openPhotoEditor(it)
                }
            }
        } else if (requestCode == AddressesActivity.ADDRESSES_CODE) {
            // Returns quietly when the picker closes without sending an address, so no branch
            // check or reorder starts.
            val address = data?.getParcelableExtra<Address>("address") ?: return

            // The lambda is the continuation that handleCheckNewLocationState runs once the
            // address is accepted; it asks for the reorder using the stored order id.
            cartViewModel.checkForNewBranch(
                address.lat,
                address.lng,
                currentBrand?.id
            ) {
                reorderViewModel.getReorder(currentReorderDetails!!.id)
            }
        } else if (requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE && data != null) {
            // The trimmed file path from the trimmer result is parsed into a Uri and opened
            // straight in the video editor.
            val uri = Uri.parse(TrimVideo.getTrimmedVideoPath(data))
            openVideoEditor(uri)
        } else if (resultCode == RESULT_OK && requestCode == PESDK_RESULT) {
            // A saved photo: its URI is stored with isVideo false, so a cancelled share later
            // reopens the photo editor on this same image.
            val editorSDKResult = data?.let { EditorSDKResult(it) }!!


            val uri = editorSDKResult.resultUri

            currentFileURI = uri
            isVideo = false

            // Editor has saved an Image.
            Intent(this, ShareStoryActivity::class.java).apply {
                putExtra("postOrderDetails", currentPostItDetails)
                putExtra("imageDataFromStory", uri)
                putExtra(IS_VIDEO, isVideo)
                // Started for result under SHARE_STORY so that backing out lands in the first
                // branch above and reopens the editor.
                startActivityForResult(this, SendStory.SHARE_STORY, null)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

        } else if (resultCode == RESULT_CANCELED && requestCode == PESDK_RESULT) {
            // A cancelled photo edit only shows a toast; the stored URI and flag stay unchanged.
            Toast.makeText(
                this,
                getString(R.string.operation_was_cancelled),
                Toast.LENGTH_SHORT
            ).show()

        } else if (resultCode == RESULT_OK && requestCode == VESDK_RESULT) {

            // A saved video: the URI is null when no data came back, but it is still stored and
            // isVideo set to true.
            val resultData = data?.let { EditorSDKResult(it) }
            val uri = resultData?.resultUri
            currentFileURI = uri
            isVideo = true

            // Editor has saved a Video.
            Intent(this, ShareStoryActivity::class.java).apply {
                putExtra("postOrderDetails", currentPostItDetails)
                // The video goes under a different extra key than the photo, and IS_VIDEO tells
                // the share screen which key to read.
                putExtra("videoDataFromStory", uri)
                putExtra(IS_VIDEO, isVideo)
                startActivityForResult(this, SendStory.SHARE_STORY, null)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == VESDK_RESULT) {
            // A cancelled video edit only shows a toast, the same as for photos.
            Toast.makeText(
                this,
                getString(R.string.operation_was_cancelled),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds fresh settings, limits the main menu to the ten tools listed in this order, loads the
     * given image, saves output to DCIM and starts the editor under PESDK_RESULT.
     */
    private fun openPhotoEditor(inputImage: Uri) {
        val settingsList = createPESDKSettingsList()

        settingsList.configure<UiConfigMainMenu> {
            it.setToolList(
                ToolItem(
                    "imgly_tool_text",
                    R.string.pesdk_text_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_text)
                ),
                ToolItem(
                    "imgly_tool_text_design",
                    R.string.pesdk_textDesign_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_text_design)
                ),
                ToolItem(
                    "imgly_tool_filter",
                    R.string.pesdk_filter_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_filters)
                ),
                ToolItem(
                    "imgly_tool_transform",
                    R.string.pesdk_transform_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_transform)
                ),
                ToolItem(
                    "imgly_tool_adjustment",
                    R.string.pesdk_adjustments_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_adjust)
                ),
                ToolItem(
                    "imgly_tool_sticker_selection",
                    R.string.pesdk_sticker_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_sticker)
                ),
                ToolItem(
                    "imgly_tool_overlay",
                    R.string.pesdk_overlay_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_overlay)
                ),
                ToolItem(
                    "imgly_tool_frame",
                    R.string.pesdk_frame_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_frame)
                ),
                ToolItem(
                    "imgly_tool_brush",
                    R.string.pesdk_brush_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_brush)
                ),
                ToolItem(
                    "imgly_tool_focus",
                    R.string.pesdk_focus_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_focus)
                )
            )
        }
        // The image to edit; each call sets it on a new settings list, so earlier sources do not
        // carry over.
        settingsList.getSettingsModel(LoadSettings::class.java).setSource(inputImage)

        settingsList
            .configure<PhotoEditorSaveSettings> {
                it.setOutputToGallery(Environment.DIRECTORY_DCIM)
            }

        // The result comes back in onActivityResult under PESDK_RESULT, where a saved image moves
        // on to the share screen.
        EditorBuilder(this)
            .setSettingsList(settingsList)
            .startActivityForResult(this, PESDK_RESULT)
    }

    /**
     * Mirrors openPhotoEditor for video with the same ten tools; the source may be null when
     * reached from the cancelled-share branch.
     */
    private fun openVideoEditor(inputImage: Uri?) {
        val settingsList = createVesdkSettingsList()

        settingsList.configure<UiConfigMainMenu> {
            it.setToolList(
                ToolItem(
                    "imgly_tool_text",
                    R.string.pesdk_text_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_text)
                ),
                ToolItem(
                    "imgly_tool_text_design",
                    R.string.pesdk_textDesign_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_text_design)
                ),
                ToolItem(
                    "imgly_tool_filter",
                    R.string.pesdk_filter_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_filters)
                ),
                ToolItem(
                    "imgly_tool_transform",
                    R.string.pesdk_transform_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_transform)
                ),
                ToolItem(
                    "imgly_tool_adjustment",
                    R.string.pesdk_adjustments_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_adjust)
                ),
                ToolItem(
                    "imgly_tool_sticker_selection",
                    R.string.pesdk_sticker_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_sticker)
                ),
                ToolItem(
                    "imgly_tool_overlay",
                    R.string.pesdk_overlay_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_overlay)
                ),
                ToolItem(
                    "imgly_tool_frame",
                    R.string.pesdk_frame_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_frame)
                ),
                ToolItem(
                    "imgly_tool_brush",
                    R.string.pesdk_brush_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_brush)
                ),
                ToolItem(
                    "imgly_tool_focus",
                    R.string.pesdk_focus_title_name,
                    ImageSource.create(R.drawable.imgly_icon_tool_focus)
                )
            )
        }
        // The video to edit is set as the load source on the video settings list.
        settingsList.getSettingsModel(LoadSettings::class.java).source = inputImage
        settingsList[LoadSettings::class].source = inputImage

        // The result comes back under VESDK_RESULT, where a saved video moves on to the share
        // screen.
        VideoEditorBuilder(this)
            .setSettingsList(settingsList)
            .startActivityForResult(this, VESDK_RESULT)
    }
}
