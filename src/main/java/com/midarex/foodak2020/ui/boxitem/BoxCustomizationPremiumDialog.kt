/*
 * Shows a bottom sheet for a box-type menu item: it loads the item's details, lets the user fill
 * the box from a two-column grid and choose an order quantity, and adds the item to the cart.
 * onViewCreated wires observers and calls getItemDetails, and the result arrives in
 * handleMenuItemFetch. A Loaded result stores the box size, fills the views and builds the
 * adapter. The adapter reports chosen pieces through onQuantityChanged into quantityReached. The
 * add button builds a cart item only when that count equals the box size; the lateinit adapter
 * exists only after a Loaded result, which is also the only state that enables the button.
 */
package com.midarex.foodak2020.ui.boxitem

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Box
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.box_customization_premium_dialog.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class BoxCustomizationPremiumDialog : BottomSheetDialogFragment(), BoxItemsListAdapter.ItemClickListener {

    companion object {
        private const val BRAND_ID = "CURRENT_BRAND_ID"
        private const val BRANCH_ID = "CURRENT_BRANCH_ID"
        private const val MENU_ITEM = "MENU_ITEM"
        private const val CASHBACK = "CASHBACK"
        private const val MIN_AMOUNT = 1

        /**
         * Packs the ids, the item and the nullable cashback into the fragment arguments, which the
         * lazy properties below read on first access.
         */
        fun newInstance(
            brandId: Long,
            branchId: Long,
            menuItem: MenuItem,
            cashback: Cashback?
        ): BoxCustomizationPremiumDialog {
            return BoxCustomizationPremiumDialog().apply {
                arguments = Bundle().apply {
                    putLong(BRAND_ID, brandId)
                    putLong(BRANCH_ID, branchId)
                    putParcelable(MENU_ITEM, menuItem)
                    putParcelable(CASHBACK, cashback)
                }
            }
        }
    }

    private val brandId: Long by lazy { requireArguments().getLong(BRAND_ID) }

    private val branchId: Long by lazy { requireArguments().getLong(BRANCH_ID) }

    /**
     * Needs a MENU_ITEM argument; the non-null assertion throws on first access if it is absent.
     */
    private val menuItem: MenuItem by lazy { requireArguments().getParcelable<MenuItem>(MENU_ITEM)!! }

    private val cashback: Cashback? by lazy { requireArguments().getParcelable<Cashback?>(CASHBACK) }

    private val customizeBoxItemViewModel: BoxCustomizeViewModel by viewModel()

    private val cartViewModel: CartViewModel by viewModel()

    private lateinit var boxItemsListAdapter: BoxItemsListAdapter

    /**
     * Last piece count from the adapter that did not exceed the box size; it stays 0 until the
     * adapter reports a count.
     */
    private var quantityReached = 0

    /**
     * Box size copied from the loaded item in setMaxItems and read through maxBoxAmount.
     */
    private var requiredPiecesNumber = 0

    private val minAmount: Int
        get() = MIN_AMOUNT

    /**
     * Upper bound for the quantity stepper, re-read from Remote Config on every access rather than
     * cached.
     */
    private val maxAmount: Long
        get() = Firebase.remoteConfig.getLong("maximum_order_number_per_item")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialogStyle)


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes the window background transparent so only the inflated layout's own background is
        // drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.box_customization_premium_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Open the bottom sheet fully expanded
        dialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            // Looks up the Material bottom sheet container inside the dialog, and the non-null
            // assertion expects it to exist.
            val bottomSheetInternal =
                d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior =
                BottomSheetBehavior.from(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Only a Loaded price event updates the button label with the formatted amount; other
        // states leave the previous label in place.
        customizeBoxItemViewModel.boxPriceStateLiveData.observe(
            this,
            EventObserver { boxPriceState ->
                when (val amountState = boxPriceState.amount) {
                    is AsyncState.Loaded -> {
                        buttonAddCartItem.text = getString(
                            R.string.item_add_label,
                            amountState.result.toCurrency(getString(R.string.common_text_currency))
                        )
                    }
                }
            }
        )

        customizeBoxItemViewModel.menuItemLiveData.observe(this, ::handleMenuItemFetch)

        // Starts at 1, matching MIN_AMOUNT; the stepper parses this text back to an Int on every
        // click.
        textViewAmount.text = "1"

        setUpIncrementsAndDecrements(true, buttonAdd)
        setUpIncrementsAndDecrements(false, buttonMinus)

        // The reply comes back through menuItemLiveData into handleMenuItemFetch.
        customizeBoxItemViewModel.getItemDetails(branchId, menuItem.id)

        buttonAddCartItem.setOnClickListener {
            // Requires an exact match. With a box size of 6, five chosen pieces show an error
            // naming 6, while six build the cart item from the note and the selected boxes. The
            // dialog closes only when the add succeeds.
            if (quantityReached == maxBoxAmount) {
                val noteOnItem = editTextSpecialInstruction.text.toString()
                cartViewModel.addOrUpdateItem(
                    customizeBoxItemViewModel.createCartItem(noteOnItem, boxItemsListAdapter.getSelectedBoxes()),
                    brandId,
                    branchId,
                    cashback,
                    onSuccess = { dismiss() }
                )
            } else {
                showErrorMessage()
            }
        }

        imageViewClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * A count above the box size shows the error and keeps the previous quantityReached. For a
     * size of 4, a report of 5 leaves the stored value at whatever was last accepted.
     */
    override fun onQuantityChanged(quantity: Int) {
        if (quantity > maxBoxAmount) {
            showErrorMessage()
        } else {
            quantityReached = quantity
        }
    }

    /**
     * Maps each loading state onto the button and progress bar. Failures go to the hosting
     * activity, which is cast to BaseActivity.
     */
    private fun handleMenuItemFetch(menuState: MenuItemState) {
        when (val state = menuState.state) {
            AsyncState.Init -> {
                buttonAddCartItem.isEnabled = false
                showLoading(false)
            }
            AsyncState.Loading -> {
                buttonAddCartItem.isEnabled = false
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                buttonAddCartItem.isEnabled = true
                // setMaxItems must run before setUpBoxItemsViews, because the adapter's
                // maxQuantityAllowed is read from maxBoxAmount, which setMaxItems fills.
                setUpDetails(state.result)
                setMaxItems(state.result)
                setUpBoxItemsViews(state.result.box)
            }
            is AsyncState.Failed -> {
                buttonAddCartItem.isEnabled = false
                showLoading(false)
                (activity as BaseActivity).handleError(
                    state.failed,
                    state.action
                )
            }
        }
    }

    private fun setUpBoxItemsViews(boxes: Box?) {
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // Creates a fresh adapter on each Loaded emission and asserts that the item has a box.
        boxItemsListAdapter = BoxItemsListAdapter(this, boxes!!)
        recyclerView.adapter = boxItemsListAdapter
        boxItemsListAdapter.maxQuantityAllowed = maxBoxAmount
    }

    /**
     * Shows the box size in the hint text and stores it; the assertion requires boxSize to be
     * present.
     */
    private fun setMaxItems(
        item: MenuItem
    ) {
        textViewYouCanChooseOnly.text = getString(R.string.choose_box_item, item.boxSize)
        requiredPiecesNumber = item.boxSize!!
    }

    /**
     * Number of pieces the box must hold, separate from maxAmount, which limits how many boxes are
     * ordered.
     */
    private val maxBoxAmount: Int
        get() {
            return requiredPiecesNumber
        }

    /**
     * Steps the displayed amount within MIN_AMOUNT and maxAmount. At 1, the minus button leaves 1
     * but still passes it to setCurrentAmount.
     */
    private fun setUpIncrementsAndDecrements(
        increment: Boolean,
        button: AppCompatImageButton
    ) {
        button.setOnClickListener {
            var old = textViewAmount.text.toString().toInt()
            if (increment && old < maxAmount) {
                old++
            } else if (!increment && old > minAmount) {
                old--
            }
            textViewAmount.text = old.toString()
            customizeBoxItemViewModel.setCurrentAmount(old)
        }
    }

    /**
     * The image is hidden if loading fails, and a tap opens it full screen. The item is then
     * handed to the view model through initializeMenuItem.
     */
    private fun setUpDetails(item: MenuItem) {
        imageViewItem.load(
            centerCrop = true,
            imageUrl = item.image.orEmpty(),
            roundedCorners = 20,
            onSuccess = { drawable ->
                imageViewItem.isVisible = true
                imageViewItem.setImageDrawable(drawable)
            },
            onFailed = {
                imageViewItem.isVisible = false
            }
        )

        imageViewItem.setOnClickListener {
            imageViewItem.setFullscreenExpand(
                imagesList = arrayListOf(item.image ?: ""),
                placeholder = R.drawable.ic_placeholder_menu_fullscreen
            )
        }

        textViewName.text = item.name
        textViewDescription.text = item.description
        textViewWhatsInside.text = getString(R.string.box_whats_inside_text)

        editTextSpecialInstruction.hint = getString(R.string.restaurant_details_title_special_instructions)

        customizeBoxItemViewModel.initializeMenuItem(item)
    }

    private fun showLoading(shouldShow: Boolean) {
        progressBarLoading.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * The message is formatted with the current box size, so it reads 0 if shown before the item
     * loads.
     */
    private fun showErrorMessage() {
        (activity as BaseActivity).showErrorMessages(
            getString(
                R.string.error_message_items_choosed,
                maxBoxAmount.toString()
            )
        )
    }
}
