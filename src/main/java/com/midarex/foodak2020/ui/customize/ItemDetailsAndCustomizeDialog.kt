/*
 * Shows one menu item in a bottom sheet where the user picks a quantity, one choice per option
 * group, the ingredients to keep and any extras, then adds the item to the cart or updates an
 * existing cart entry. newInstance packs everything into the arguments bundle, and lazy fields
 * read it back. onViewCreated wires observers on CustomizeItemViewModel. Customizable items are
 * fetched by branch and item id; other items are set up straight from the argument. Each selection
 * is pushed to the view model. The add button asks it to validate, and a Loaded result goes to
 * CartViewModel.addOrUpdateItem, which dismisses the sheet when done.
 */
package com.midarex.foodak2020.ui.customize

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.Extra
import com.midarex.foodak2020.models.brand.Ingredient
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.brand.MenuOptionGroup
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.utils.extensions.toCurrency
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.utils.glide.setFullscreenExpand
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.fragment_item_details_customization.*
import kotlinx.android.synthetic.main.item_select_extras_option.view.*
import kotlinx.android.synthetic.main.list_select_extras_options.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ItemDetailsAndCustomizeDialog : BottomSheetDialogFragment() {

    /**
     * Requires the host context to be a BaseActivity; any other host throws ClassCastException on
     * first use, which happens only when an error must be shown.
     */
    private val baseActivity: BaseActivity by lazy {
        context as BaseActivity
    }

    private val currentBrandId by lazy {
        requireArguments().getLong(CURRENT_BRAND_ID)
    }

    private val currentBranchId by lazy {
        requireArguments().getLong(CURRENT_BRANCH_ID)
    }

    /**
     * newInstance always stores this argument, so the non-null assertion throws only if the
     * fragment is created some other way.
     */
    private val menuItem by lazy {
        requireArguments().getParcelable<MenuItem>(MENU_ITEM)!!
    }

    /**
     * Null means a new item is being added; non-null means an existing cart entry is being edited,
     * which preselects its choices and lowers minAmount to 0.
     */
    private val cartItem by lazy {
        requireArguments().getParcelable<OrderItem?>(CART_ITEM)
    }

    /**
     * May be null, because newInstance accepts a null Cashback; it is passed on unchanged to
     * addOrUpdateItem.
     */
    private val cashback by lazy {
        requireArguments().getParcelable<Cashback>(CASHBACK)
    }

    private val isPremium: Boolean by lazy {
        requireArguments().getBoolean(IS_PREMIUM)
    }

    /**
     * Both view models are obtained through Koin and scoped to this fragment.
     */
    private val customizeItemViewModel by viewModel<CustomizeItemViewModel>()
    private val cartViewModel by viewModel<CartViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no title
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the window background leaves only the inflated layout to draw the sheet's look.
        dialog.also { dialog ->
            // make the dialog window transparent
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Both layouts must share the same view ids, because the synthetic accessors are imported
        // from the non-premium layout.
        val layout = if (isPremium) R.layout.fragment_item_details_customization_premium else R.layout.fragment_item_details_customization
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fully expand the sheet and disable dragging
        dialog?.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet as FrameLayout)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isDraggable = false
        }

        // Only a Loaded amount rewrites the button label with the new total; other states leave
        // the label as it is.
        customizeItemViewModel.amountStateLiveData.observe(this, EventObserver {
            if (it.amount is AsyncState.Loaded) {
                val price = it.amount.result

                buttonAddCartItem.text = getString(R.string.item_add_label, price.toCurrency(getString(R.string.common_text_currency)))
            }
        })

        // Receives the outcome of validateExtras, which the add button triggers.
        customizeItemViewModel.setValuesStateLiveData.observe(this, EventObserver {
            handleState(it)
        })

        customizeItemViewModel.menuItemLiveData.observe(this) {
            handleMenuItemFetch(it)
        }

        // The special instructions are read at click time, so edits made after the sheet opened
        // are included.
        buttonAddCartItem.setOnClickListener {
            customizeItemViewModel.validateExtras(editTextSpecialInstruction.text.toString())
        }

        // Must hold an integer, because the plus and minus handlers parse it with toInt.
        // setUpDetails may replace it with the cart quantity.
        textViewAmount.text = "1"
        setUpIncrementsAndDecrements(true, buttonAdd)
        setUpIncrementsAndDecrements(false, buttonMinus)

        // Non-customizable items never build the option, ingredient or extra sections; only the
        // details and quantity are shown.
        if (menuItem.customizable) {
            customizeItemViewModel.getItemDetails(currentBranchId, menuItem.id)
        } else {
            setUpDetails(menuItem, cartItem)
        }

        imageViewClose.setOnClickListener {
            dismiss()
        }
    }

    private fun handleMenuItemFetch(menuState: MenuItemState) {
        when (val state = menuState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                // setUpDetails must run first, because it calls initializeMenuItem. The setUp
                // methods below then set isChecked on fresh views, which fires their listeners
                // immediately and reports the initial selections to the view model.
                setUpDetails(state.result, cartItem)
                setUpOptions(state.result.options ?: arrayListOf(), cartItem)
                setUpIngredients(state.result.ingredients ?: arrayListOf(), cartItem)
                setUpExtras(state.result.extras ?: arrayListOf(), cartItem)

                showLoading(false)
            }
            is AsyncState.Failed -> {
                // After a failed fetch the add button stays disabled; showLoading(false) first
                // re-enables the other buttons and this one is disabled again right after.
                showLoading(false)
                buttonAddCartItem.isEnabled = false
                baseActivity.handleError(state.failed, state.action)
            }
        }
    }

    /**
     * While loading, the quantity and add buttons are disabled so no change or submit reaches the
     * view model before the item is initialized.
     */
    private fun showLoading(shouldShow: Boolean) {
        progressBarLoading.visibility = if (shouldShow) View.VISIBLE else View.GONE
        buttonAdd.isEnabled = shouldShow.not()
        buttonMinus.isEnabled = shouldShow.not()
        buttonAddCartItem.isEnabled = shouldShow.not()
    }

    /**
     * Init and Loading states are ignored here. Passing cartItem lets the cart view model update
     * the existing entry instead of adding a second one.
     */
    private fun handleState(setValuesState: SetValuesState) {
        when (val state = setValuesState.state) {
            is AsyncState.Failed -> {
                baseActivity.handleError(state.failed)
            }
            is AsyncState.Loaded -> {
                cartViewModel.addOrUpdateItem(
                    state.result,
                    currentBrandId,
                    currentBranchId,
                    cashback,
                    cartItem
                ) { dismiss() }
            }
        }
    }

    /**
     * Example with a remote maximum of 10: at 10, plus leaves 10, and setCurrentAmount(10) is
     * still called. For a new item the minus button stops at 1; when editing it can reach 0.
     */
    private fun setUpIncrementsAndDecrements(increment: Boolean, button: AppCompatImageButton) {
        button.setOnClickListener {
            var amount = textViewAmount.text.toString().toInt()

            if (increment && amount < maxAmount) {
                amount += 1
            } else if (increment.not() && amount > minAmount) {
                amount -= 1
            }

            textViewAmount.text = amount.toString()
            customizeItemViewModel.setCurrentAmount(amount)
        }
    }

    /**
     * A null image is passed as an empty string; the failure callback hides the image view instead
     * of showing a broken picture.
     */
    private fun setUpDetails(menuItem: MenuItem, cartItem: OrderItem?) {
        imageViewItem.load(
            true,
            menuItem.image ?: "",
            20,
            {
                imageViewItem.visibility = View.VISIBLE
                imageViewItem.setImageDrawable(it)
            },
            {
                imageViewItem.visibility = View.GONE
            },
            null
        )

        // Opens the single item image in a fullscreen viewer with its own placeholder.
        imageViewItem.setOnClickListener {
            imageViewItem.setFullscreenExpand(arrayListOf(menuItem.image ?: ""), placeholder = R.drawable.ic_placeholder_menu_fullscreen)
        }

        textViewName.text = menuItem.name
        textViewDescription.text = menuItem.description
        buttonAddCartItem.text = getString(R.string.item_add_label, menuItem.price.toCurrency(getString(R.string.common_text_currency)))

        // Editing keeps the saved quantity; a new item starts at 1.
        textViewAmount.text = cartItem?.quantity?.toString() ?: "1"

        editTextSpecialInstruction.setText(cartItem?.specialInstructions)

        customizeItemViewModel.initializeMenuItem(menuItem, cartItem)
    }

    /**
     * Adds one section per option group. The radio buttons sit in separately inflated rows rather
     * than a RadioGroup, so the radioButtons list of each group keeps them mutually exclusive.
     */
    private fun setUpOptions(options: List<MenuOptionGroup>, item: OrderItem?) {
        options.forEach { i ->
            val itemView = LayoutInflater.from(context).inflate(optionListLayout, linearLayoutOptions, false)

            val optionTitle = itemView.textViewOptionTitle
            val optionDescription = itemView.textViewOptionDescription
            val optionItemsParent = itemView.linearLayoutItems

            optionTitle.text = getString(R.string.restaurant_details_label_ingredients, i.name)
            optionDescription.visibility = View.GONE

            val radioButtons = arrayListOf<RadioButton>()
            i.items?.forEachIndexed { index, op ->
                val optionItem = LayoutInflater.from(context).inflate(optionItemLayout, linearLayoutOptions, false)

                val radioButton = optionItem.radioButtonItem
                val checkBox = optionItem.checkBoxItem
                val name = optionItem.textViewOptionItemTitle
                val price = optionItem.textViewOptionItemPrice

                name.text = op.name
                price.text = op.price?.toDoubleOrNull()?.toCurrency(getString(R.string.common_text_currency))
                price.visibility = if (op.price.isNullOrEmpty()) View.GONE else View.VISIBLE

                radioButton.visibility = View.VISIBLE
                checkBox.visibility = View.GONE

                radioButtons.add(radioButton)

                optionItem.setOnClickListener {
                    radioButton.isChecked = true
                }

                // Checking one button reports it and unchecks the others; those unchecks fire this
                // listener with false, which does nothing. Example: the saved option is the third
                // one. The first button is checked on creation, then the third is checked and
                // unchecks the first, so the third is the last selection reported.
                radioButton.setOnCheckedChangeListener { compoundButton, check ->
                    if (check) {
                        customizeItemViewModel.setSelectedOption(i.id, op)

                        radioButtons.forEach { r ->
                            if (r != compoundButton) {
                                r.isChecked = false
                            }
                        }
                    }
                }

                // the saved option or, by default, the first one
                radioButton.isChecked = item?.itemOptions?.firstOrNull { o -> i.id == o.itemUpgradeId }?.itemUpgradeOptionId == op.id || index == 0

                optionItemsParent.addView(optionItem)
            }

            linearLayoutOptions.addView(itemView)
        }
    }

    /**
     * An empty list adds no section at all. Checked means the ingredient is kept.
     */
    private fun setUpIngredients(ingredients: List<Ingredient>, item: OrderItem?) {
        if (ingredients.isEmpty()) {
            return
        }

        val itemView = LayoutInflater.from(context).inflate(optionListLayout, linearLayoutOptions, false)

        val optionTitle = itemView.textViewOptionTitle
        val optionDescription = itemView.textViewOptionDescription
        val optionItemsParent = itemView.linearLayoutItems

        optionTitle.setText(R.string.restaurant_details_title_ingredients)
        optionDescription.visibility = View.GONE

        ingredients.forEach { ingredient ->
            val optionItem = LayoutInflater.from(context).inflate(optionItemLayout, linearLayoutOptions, false)

            val radioButton = optionItem.radioButtonItem
            val checkBox = optionItem.checkBoxItem
            val name = optionItem.textViewOptionItemTitle
            val price = optionItem.textViewOptionItemPrice

            name.text = ingredient.name
            price.visibility = View.GONE

            // INVISIBLE rather than GONE keeps the row aligned with optional rows, while the click
            // handler below ignores taps on mandatory ingredients.
            checkBox.visibility = if (ingredient.mandatory) View.INVISIBLE else View.VISIBLE
            radioButton.visibility = View.GONE

            optionItem.setOnClickListener {
                if (ingredient.mandatory.not()) {
                    checkBox.isChecked = checkBox.isChecked.not()
                }
            }

            // Reports every change, including the initial programmatic check set below.
            checkBox.setOnCheckedChangeListener { _, checked ->
                customizeItemViewModel.setSelectedIngredients(ingredient, checked)
            }

            // An ingredient starts checked unless the cart entry lists its id as removed, so for a
            // new item every ingredient, mandatory ones included, starts checked and is reported.
            checkBox.isChecked = item?.removedIngredients?.contains(ingredient.id) != true

            optionItemsParent.addView(optionItem)
        }

        linearLayoutOptions.addView(itemView)
    }

    /**
     * Picks the premium or standard section layout, in line with the layout chosen in
     * onCreateView.
     */
    private val optionListLayout
        get() = if (isPremium) R.layout.list_select_extras_options_premium else R.layout.list_select_extras_options

    private val optionItemLayout
        get() = if (isPremium) R.layout.item_select_extras_option_premium else R.layout.item_select_extras_option

    /**
     * Adds one checkbox section per extra group, with a subtitle for its selection limits. Saved
     * option ids of the cart entry are restored.
     */
    private fun setUpExtras(extras: List<Extra>, item: OrderItem?) {
        extras.forEach { i ->
            val itemView = LayoutInflater.from(context).inflate(optionListLayout, linearLayoutOptions, false)

            val optionTitle = itemView.textViewOptionTitle
            val optionDescription = itemView.textViewOptionDescription
            val optionItemsParent = itemView.linearLayoutItems

            optionTitle.text = getString(R.string.restaurant_details_label_ingredients, i.name)

            // Example: min 1 and max 3 give the min-max text; min 0 and max 2 give the max-only
            // text; min 0 and max 0 hide the description and leave it empty.
            val minMaxTitle = when {
                i.maxSelection != 0 && i.minSelection != 0 -> {
                    getString(R.string.restaurant_details_extras_min_max_option, i.minSelection.toString(), i.maxSelection)
                }
                i.minSelection != 0 -> {
                    getString(R.string.restaurant_details_extras_min_option, i.minSelection.toString())
                }
                i.maxSelection != 0 -> {
                    getString(R.string.restaurant_details_extras_max_option, i.maxSelection.toString())
                }
                else -> {
                    optionDescription.visibility = View.GONE
                    ""
                }
            }

            optionDescription.text = minMaxTitle

            // The saved entry for this extra group, if the cart item has one; it supplies the
            // option ids to precheck.
            val itemExtra = item?.itemExtras?.firstOrNull { ie -> i.id == ie.itemExtraId }

            i.items?.forEach { op ->
                val optionItem = LayoutInflater.from(context).inflate(optionItemLayout, linearLayoutOptions, false)

                val radioButton = optionItem.radioButtonItem
                val checkBox = optionItem.checkBoxItem
                val name = optionItem.textViewOptionItemTitle
                val price = optionItem.textViewOptionItemPrice

                name.text = op.name
                price.text = op.price?.toDoubleOrNull()?.toCurrency(getString(R.string.common_text_currency))
                price.visibility = if (op.price.isNullOrEmpty()) View.GONE else View.VISIBLE

                checkBox.visibility = View.VISIBLE
                radioButton.visibility = View.GONE

                optionItem.setOnClickListener {
                    checkBox.isChecked = checkBox.isChecked.not()
                }

                // setSelectedExtra returns false when the view model refuses the selection. The
                // box is then unchecked again, which calls this listener with false, and an error
                // naming the group's maximum is shown. Example: with max 2, checking a third
                // option is undone.
                checkBox.setOnCheckedChangeListener { _, check ->
                    val isSet = customizeItemViewModel.setSelectedExtra(i.id, op, check)
                    if (isSet.not()) {
                        checkBox.isChecked = false
                        baseActivity.showError(
                            Exception(
                                "${i.name} ${getString(R.string.restaurant_details_err_extra_max, i.maxSelection.toString())}"
                            )
                        )
                    }
                }

                // Only options saved in the cart entry start checked; for a new item every extra
                // starts unchecked and fires no listener.
                checkBox.isChecked = itemExtra?.optionIds?.contains(op.id) == true

                optionItemsParent.addView(optionItem)
            }

            linearLayoutOptions.addView(itemView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Guards against the synthetic view lookup returning null once the view is gone; removing
        // the children of the container's parent drops all inflated rows.
        if (linearLayoutOptions != null) {
            (linearLayoutOptions.parent as ViewGroup).removeAllViews()
        }
    }

    /**
     * Read from Firebase Remote Config on each click. If the key is unset, getLong returns 0, and
     * the plus button then never raises the amount.
     */
    private val maxAmount
        get() = Firebase.remoteConfig.getLong("maximum_order_number_per_item")

    /**
     * Editing an existing cart entry allows lowering the quantity to 0.
     */
    private val minAmount
        get() = if (cartItem == null) 1 else 0

    companion object {
        private const val CURRENT_BRAND_ID = "CURRENT_BRAND_ID"
        private const val CURRENT_BRANCH_ID = "CURRENT_BRANCH_ID"
        private const val MENU_ITEM = "MENU_ITEM"
        private const val CART_ITEM = "CART_ITEM"
        private const val CASHBACK = "CASHBACK"
        private const val IS_PREMIUM = "IS_PREMIUM"
        private const val MIN_AMOUNT = 0

        /**
         * All inputs go into the arguments bundle, so the lazy fields can read them again after
         * the fragment is recreated. Null cartItem and cashback are stored as null parcelables.
         */
        fun newInstance(
            brandId: Long,
            branchId: Long,
            menuItem: MenuItem,
            cashback: Cashback?,
            cartItem: OrderItem? = null,
            isPremium: Boolean = false
        ) = ItemDetailsAndCustomizeDialog().apply {
            arguments = Bundle().apply {
                putLong(CURRENT_BRAND_ID, brandId)
                putLong(CURRENT_BRANCH_ID, branchId)
                putParcelable(MENU_ITEM, menuItem)
                putParcelable(CART_ITEM, cartItem)
                putParcelable(CASHBACK, cashback)
                putBoolean(IS_PREMIUM, isPremium)
            }
        }
    }
}
