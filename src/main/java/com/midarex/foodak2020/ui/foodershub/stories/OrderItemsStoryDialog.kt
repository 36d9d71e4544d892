/*
 * Shows a story's ordered items in a bottom sheet so the user can pick which ones to reorder. It
 * also checks whether the shown address lies in the brand's delivery zone. onViewCreated wires
 * every observer and starts three loads: the current location, the branch/location check and the
 * story items. Loaded story items fill the adapter and seed the shared `items` id list, which
 * checkbox changes then edit. The add-to-cart button sends that list as a reorder request, and the
 * result either opens a warning dialog or goes straight into the cart and redirects with the story
 * id. `isCartButtonDisabled` lets a failed location check override the selection-based enabling of
 * that button.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.brand.OrderType
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.foodershub.stories.ReorderStoryRequestBody
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.foodershub.stories.StoryItems
import com.midarex.foodak2020.models.order.ReorderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.cart.CheckNewLocationState
import com.midarex.foodak2020.ui.order.history.FilledCartDialog
import com.midarex.foodak2020.ui.order.history.ReorderAllItemsUnavailableDialog
import com.midarex.foodak2020.ui.order.history.ReorderItemState
import com.midarex.foodak2020.ui.order.history.ReorderItemsPriceChangeDialog
import com.midarex.foodak2020.ui.order.history.ReorderMissingCustomizationDialog
import com.midarex.foodak2020.ui.order.history.ReorderRestaurantCloseDialog
import com.midarex.foodak2020.ui.order.history.ReorderViewModel
import com.midarex.foodak2020.ui.order.history.StoryItemsState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.viewmodels.UserViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * `resume` runs on every dismiss, `redirectToCartActivity` receives the story id (0 when absent)
 * once items are in the cart, and `activity` handles errors and launches brand details.
 */
class OrderItemsStoryDialog(
    private val resume: (() -> Unit)? = null,
    private val redirectToCartActivity: ((Long) -> Unit)? = null,
    val storyDetails: StoryDetails?,
    private val activity: BaseActivity
) : BottomSheetDialogFragment() {

    /**
     * Koin's `viewModel()` resolves these lazily on first access, scoped to this fragment.
     */
    private val reorderViewModel: ReorderViewModel by viewModel()
    private val userViewModel: UserViewModel by viewModel()
    private val cartViewModel: CartViewModel by viewModel()
    private val eventLogger: EventLogger by inject()
    private var currentCart: Cart? = null

    private var orderedItemsAdapter: OrderedItemsAdapter? = null

    /**
     * Ids sent in the reorder request. It starts with one entry per loaded story item, and
     * checkbox changes then remove or append ids. For example, loaded ids 5 and 7 give [5, 7];
     * unchecking 7 gives [5]; checking it again gives [5, 7].
     */
    private val items: ArrayList<Long> = ArrayList()
    /**
     * Never reassigned, and passed unchanged to addReorderedItemsToCart.
     */
    private val itemSpecialInstruction: String = ""

    /**
     * Written by the current-location observer and read by both banner painters, so a banner
     * painted before that observer fires shows an empty location.
     */
    private var userLocation: String =""

    /**
     * Set by the location check and cleared when another address is picked. It overrides the
     * selection-based enabling.
     */
    private var isCartButtonDisabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background so only the inflated layout's own background shows around
        // the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_fooders_hub_order_items_story, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.ordered_caption).text = storyDetails?.caption
        // Registered before any banner is painted so `userLocation` can be filled in time.
        getUserAddress()

        // Location-check results arrive here, while continueAction below only paints the delivering
        // banner.
        cartViewModel.checkNewLocationLiveData.observe(this, EventObserver {
            handleCheckNewLocationState(it)
        })

        // Checks the location for the story's brand only. The continue action paints the blue
        // delivering banner independently of the zone result handled above.
        cartViewModel.checkForNewBranch(brandId = storyDetails?.brandId ,continueAction = {
            setDeliverableViews()
        })

        val contentString = getString(R.string.dialog_reorder_change)
        val content = SpannableString(contentString)
        // Underlines the whole label, from 0 to its full length.
        content.setSpan(UnderlineSpan(), 0, contentString.length, 0)
        requireView().findViewById<TextView>(R.id.textViewChangeLocation).text = content
        requireView().findViewById<TextView>(R.id.textViewChangeLocation).setOnClickListener {
            val intent = Intent(requireContext(), AddressesActivity::class.java)
            // The brand id extra is only added when story details exist.
            storyDetails?.let { intent.putExtra("brand_id", it.brandId) }
            // The picked address comes back through onActivityResult under ADDRESSES_CODE.
            startActivityForResult(intent, AddressesActivity.ADDRESSES_CODE, null)
            getActivity()?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Unchecking removes one occurrence of the id when it is in the list. Checking appends
        // the id, or 0 when the item or its id is null.
        orderedItemsAdapter = OrderedItemsAdapter { item, isChecked ->
            if(!isChecked) {
                item?.id?.let { items.remove(it) }
            } else {
                items.add(item?.id?:0)
            }
            // The button is enabled only when no location check has locked it and at least one id
            // is selected; a lock keeps it off whatever is checked.
            if(!isCartButtonDisabled) requireView().findViewById<MaterialButton>(R.id.add_cart).isEnabled = items.isNotEmpty() else requireView().findViewById<MaterialButton>(R.id.add_cart).isEnabled = false
        }
        requireView().findViewById<RecyclerView>(R.id.ordered_items_recyclerView).adapter = orderedItemsAdapter
        // Requests story id 0 when story details are missing.
        reorderViewModel.getStoryItems(storyDetails?.storyId ?: 0)
        reorderViewModel.storyItemsStateLiveData.observe(this, Observer {
            handleStoryItemsState(it)
        })

        requireView().findViewById<MaterialButton>(R.id.add_cart).setOnClickListener {
            // Logs the names of every adapter item, checked or not, and an empty list when there
            // is no adapter.
            eventLogger.logReorderFromStory(orderedItemsAdapter?.items?.map { it.item?.name.orEmpty() } ?: ArrayList())
            // Sends order id 0 when story details are missing, together with the current `items`
            // list.
            val reorderStoryRequestBody = ReorderStoryRequestBody(storyDetails?.orderId ?: 0, items)
            reorderViewModel.reorderStoryItem(reorderStoryRequestBody)
        }
        reorderViewModel.reorderStoryItemStateLiveData.observe(this, EventObserver {
            handleReorderState(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked address is checked as the first one was, and the button follows the
        // selection again until that check says otherwise.
        if (requestCode == AddressesActivity.ADDRESSES_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra gives a null address, so lat and lng are passed as null.
            val newAddress = data?.getParcelableExtra<Address>("address")
            isCartButtonDisabled = false
            requireView().findViewById<MaterialButton>(R.id.add_cart).isEnabled = items.isNotEmpty()
            cartViewModel.checkForNewBranch(newAddress?.lat, newAddress?.lng, storyDetails?.brandId) {
                setDeliverableViews()
            }
        }
    }

    private fun getUserAddress() {
        userViewModel.currentLocationLiveData.observe(this) {
            // Without an address the location's name is shown, and the template turns a null name
            // into the text "null". With one, for example type "HOME", nickname "Work" and
            // building "12", it reads "HOME - Work, 12".
            userLocation = if (it?.address == null)  "${it?.name}" else "${it?.address?.type} - ${it?.address?.nickname}, ${it?.address?.getFullAddress()}"
            requireView().findViewById<TextView>(R.id.textViewBannerLocation).text = userLocation
        }
    }

    /**
     * Joins the non-empty fields in the fixed order building, street, floor, office, apartment,
     * compound, house and instruction with " ,". For example, building "12" and street "Main" give
     * "12 ,Main", and no fields give an empty string.
     */
    private fun Address.getFullAddress(): String {
        val fullAddress = arrayListOf<String>()
        if (!this.building.isNullOrEmpty()) {
            fullAddress.add(this.building.toString())
        }
        if (!this.street.isNullOrEmpty()) {
            fullAddress.add(this.street.toString())
        }
        if (!this.floor.isNullOrEmpty()) {
            fullAddress.add(this.floor.toString())
        }
        if (!this.officeName.isNullOrEmpty()) {
            fullAddress.add(this.officeName.toString())
        }
        if (!this.apartment.isNullOrEmpty()) {
            fullAddress.add(this.apartment.toString())
        }
        if (!this.compound.isNullOrEmpty()) {
            fullAddress.add(this.compound.toString())
        }
        if (!this.house.isNullOrEmpty()) {
            fullAddress.add(this.house.toString())
        }
        if (!this.instruction.isNullOrEmpty()) {
            fullAddress.add(this.instruction.toString())
        }
        return fullAddress.joinToString(" ,")
    }

    override fun onDismiss(dialog: DialogInterface) {
        // `resume` runs before the fragment's own dismiss handling.
        resume?.invoke()
        super.onDismiss(dialog)
    }

    private fun handleCheckNewLocationState(checkNewLocationState: CheckNewLocationState) {
        when(checkNewLocationState.state) {
            is AsyncState.Init -> {
                showLoading(false)
            }
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                // Zone membership decides the banner first; the brand's order type then decides
                // whether the button is locked.
                val exist = checkNewLocationState.state.result.isDeliveryZone
                if (!exist) {
                    setNotDeliverableViews()
                    // Outside the delivery zone, only brands that also offer takeaway can still be ordered from
                    when (checkNewLocationState.state.result.type) {
                        // A delivery-only or unknown type sets the lock, so later checkbox changes
                        // cannot re-enable the button.
                        OrderType.DELIVERY, null -> {
                            isCartButtonDisabled = true
                            requireView().findViewById<MaterialButton>(R.id.add_cart).isEnabled = false
                        }
                        OrderType.DELIVERY_AND_TAKEAWAY -> {
                        }
                        OrderType.TAKEAWAY -> {
                        }
                    }
                } else {
                    // Inside the zone, a takeaway-only brand still gets the not-delivering banner
                    // but keeps the button. An unknown type gets the banner and the lock.
                    when (checkNewLocationState.state.result.type) {
                        OrderType.DELIVERY -> {
                            setDeliverableViews()
                        }
                        OrderType.DELIVERY_AND_TAKEAWAY -> {
                            setDeliverableViews()
                        }
                        OrderType.TAKEAWAY -> {
                            setNotDeliverableViews()
                        }
                        else -> {
                            setNotDeliverableViews()
                            isCartButtonDisabled = true
                            requireView().findViewById<MaterialButton>(R.id.add_cart).isEnabled = false
                        }
                    }
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                // Failures of the location check are left to the host activity's error handling.
                activity.handleError(
                    checkNewLocationState.state.failed,
                    checkNewLocationState.state.action
                )
            }
        }
    }

    private fun handleReorderState(reorderItemState: ReorderItemState) {
        when (reorderItemState.state) {
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                val priceChanged = arrayListOf<ReorderItem>()
                val itemsUnavailable = arrayListOf<ReorderItem>()
                val itemsCustomizationMissing = arrayListOf<ReorderItem>()
                // One item can land in several lists, for example when it both changed price and
                // lost a customization.
                reorderItemState.state.result.forEach { item ->
                    if (item.priceChanged) priceChanged.add(item)
                    if (item.itemUnavailable) itemsUnavailable.add(item)
                    if (item.itemCustomizationMissing) itemsCustomizationMissing.add(item)
                }

                val addToCartFun = { addReorderItemsToCart(reorderItemState.state.result) }
                when {
                    itemsUnavailable.isNotEmpty() || itemsCustomizationMissing.isNotEmpty() -> {
                        ReorderMissingCustomizationDialog(
                            requireContext(),
                            itemsCustomizationMissing,
                            itemsUnavailable,
                            addToCartFun
                        )
                    }
                    priceChanged.isNotEmpty() -> {
                        ReorderItemsPriceChangeDialog(requireContext(), priceChanged, addToCartFun)
                    }
                    // When story details are null, the null brand id never equals the cart's brand
                    // id, so any filled cart opens this dialog.
                    reorderItemState.filledCart && storyDetails?.brandId != reorderItemState.cartBrandId -> {
                        FilledCartDialog(requireContext(), addToCartFun)
                    }
                    else -> addToCartFun()
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                // Two server messages get dedicated dialogs; any other failure goes to the
                // activity's error handling.
                when (reorderItemState.state.failed.message) {
                    "no_item_available" -> {
                        // The dialog's action opens the brand's details screen for the story's
                        // brand and branch.
                        ReorderAllItemsUnavailableDialog(requireContext()) {
                            activity.launchBrandDetailsActivity(
                                storyDetails?.brandId,
                                storyDetails?.branchId
                            )
                        }
                    }
                    "branch_closed" -> {
                        ReorderRestaurantCloseDialog(requireContext())
                    }
                    else -> {
                        activity.handleError(reorderItemState.state.failed, reorderItemState.state.action, true)
                    }
                }

            }
            else -> {
            }
        }
    }

    private fun handleStoryItemsState(storyItemsState: StoryItemsState) {
        when (storyItemsState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                // The loaded result is cast to a mutable list of story items before it is handed
                // to the adapter.
                orderedItemsAdapter?.setData((storyItemsState.state as AsyncState.Loaded<MutableList<StoryItems>>).result)
                (storyItemsState.state as AsyncState.Loaded<MutableList<StoryItems>>).result.forEach {
                    // Appends every loaded id, using 0 for a null id, without clearing the list
                    // first, so each Loaded emission adds another full set.
                    items.add(it.id?:0)
                }
            }
            is AsyncState.Failed -> {
                showLoading(false)
                activity.handleError(
                    storyItemsState.state.failed,
                    storyItemsState.state.action
                )
            }
        }
    }

    /**
     * Paints the banner blue with matching icon and text tints, shows the delivering text with
     * `userLocation` and makes the banner visible.
     */
    private fun setDeliverableViews() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBanner).setBackgroundResource(R.color.bannerBlue)
        requireView().findViewById<ImageView>(R.id.bannerIcon).setColorFilter(ContextCompat.getColor(requireContext(), R.color.bannerBlueTextColor))
        requireView().findViewById<TextView>(R.id.textViewBanner).setTextColor(ContextCompat.getColor(requireContext(), R.color.bannerBlueTextColor))
        requireView().findViewById<TextView>(R.id.textViewBannerLocation).setTextColor(ContextCompat.getColor(requireContext(), R.color.bannerBlueTextColor))
        requireView().findViewById<TextView>(R.id.textViewChangeLocation).setTextColor(ContextCompat.getColor(requireContext(), R.color.bannerBlueTextColor))
        requireView().findViewById<TextView>(R.id.textViewBanner).text = getString(R.string.dialog_reorder_delivering_to)

        requireView().findViewById<TextView>(R.id.textViewBannerLocation).text = userLocation

        requireView().findViewById<ImageView>(R.id.bannerIcon).setImageResource(R.drawable.ic_map_pin)

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBanner).visibility = View.VISIBLE
    }

    /**
     * Mirrors setDeliverableViews with the alert background, white tints, the not-delivering text
     * and a close icon.
     */
    private fun setNotDeliverableViews() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBanner).setBackgroundResource(R.color.banner)
        requireView().findViewById<ImageView>(R.id.bannerIcon).setColorFilter(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().findViewById<TextView>(R.id.textViewBanner).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().findViewById<TextView>(R.id.textViewBannerLocation).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().findViewById<TextView>(R.id.textViewChangeLocation).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        requireView().findViewById<TextView>(R.id.textViewBanner).text = getString(R.string.dialog_reorder_doesnt_deliver)

        requireView().findViewById<TextView>(R.id.textViewBannerLocation).text = userLocation

        requireView().findViewById<ImageView>(R.id.bannerIcon).setImageResource(R.drawable.ic_close_dialog_reorder)

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBanner).visibility = View.VISIBLE
    }

    /**
     * Shows or hides the Lottie progress view; GONE also removes it from layout.
     */
    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
    }
    /**
     * Adds every item returned by the reorder call, not only the checked ones, using brand and
     * branch id 0 when story details are missing. The redirect with the story id runs in the
     * completion callback.
     */
    private fun addReorderItemsToCart(result: List<ReorderItem>) {
        cartViewModel.addReorderedItemsToCart(
            result, storyDetails?.brandId ?:0, storyDetails?.branchId ?:0,
            itemSpecialInstruction
        ) {
            redirectToCartActivity?.invoke(storyDetails?.storyId ?: 0)
        }
    }

    companion object {
        @JvmField val STORYID = "storyId"
    }
}
