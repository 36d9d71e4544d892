/*
 * Shows a bottom sheet that lists the cart's order items for one menu item, one row per
 * customization, where the user can raise or lower each quantity. newInstance fills the arguments
 * bundle, and the lazy fields read the brand, branch, menu item, cashback and premium flag back
 * from it. Once the view exists, the sheet observes the cart, keeps the items whose menu item id
 * matches, and feeds them to the adapter; it closes itself when no such items remain. Quantity
 * clicks from the adapter go to the cart view model, and its callback updates the clicked row. The
 * add-new-customization button opens a box or a regular customization dialog, then dismisses this
 * sheet.
 */
package com.midarex.foodak2020.ui.customize.customized

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.brand.Cashback
import com.midarex.foodak2020.models.brand.MenuItem
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.boxitem.BoxCustomizationPremiumDialog
import com.midarex.foodak2020.ui.cart.CartViewModel
import com.midarex.foodak2020.ui.customize.ItemDetailsAndCustomizeDialog

import org.koin.androidx.viewmodel.ext.android.viewModel

class CustomizedItemsDialog : BottomSheetDialogFragment() {
    /***********************************************
     * VARIABLE
     *********************************************/

    private val currentBrandId: Long by lazy { requireArguments().getLong(CURRENT_BRAND_ID) }
    private val currentBranchId: Long by lazy { requireArguments().getLong(CURRENT_BRANCH_ID) }
    /**
     * The non-null assertion throws if MENU_ITEM is absent, so the dialog has to be created
     * through newInstance.
     */
    private val menuItem: MenuItem by lazy { requireArguments().getParcelable<MenuItem>(MENU_ITEM)!! }
    /**
     * May be null; it is passed unchanged to the view model and to the next dialog.
     */
    private val cashback: Cashback? by lazy { requireArguments().getParcelable<Cashback>(CASHBACK) }
    private val isPremium: Boolean by lazy { requireArguments().getBoolean(IS_PREMIUM) }


    /***********************************************
     * VIEW MODEL
     *********************************************/

    private val cartViewModel: CartViewModel by viewModel()


    /***********************************************
     * ADAPTER
     *********************************************/

    private val adapter by lazy { CustomizedItemsListAdapter(::onAddToCartClick, isPremium = isPremium) }


    /***********************************************
     * LIFE CYCLE
     *********************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Clears the window background so the transparent style and the layout's own background
        // show through.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        return inflater.inflate(if (isPremium) R.layout.dialog_customized_items_premium else R.layout.dialog_customized_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewItems).adapter = adapter
        requireView().findViewById<TextView>(R.id.textViewItemName).text = menuItem.name

        cartViewModel.cartLiveData.observe(this) {
            // A null cart, order or item list yields an empty list. Items match by menu item id,
            // so a cart with two customizations of item 7 and one of item 9 shows two rows in the
            // sheet for item 7.
            val items = it?.cartOrder?.items?.filter { orderItem -> orderItem.menuItem?.id == menuItem.id } ?: listOf()

            // Removing the last unit of the last matching customization empties the list and
            // closes the sheet.
            if (items.isEmpty()) {
                dismiss()
            } else {
                adapter.setList(items)
            }
        }

        setupViews()
    }


    /***********************************************
     * ITEM CLICK
     *********************************************/

    private fun onAddToCartClick(orderItem: OrderItem, viewHolder: CustomizedItemsListAdapter.ViewHolder, isQuantityIncrease: Boolean) {
        // The cashback is handed to the view model with the change, and the value its callback
        // returns sets the clicked row's quantity directly.
        cartViewModel.addOrRemoveCustomizedItem(orderItem, isQuantityIncrease, cashback) {
            viewHolder.updateQuantity(it)
        }
    }


    /***********************************************
     * VIEW UPDATE
     *********************************************/

    private fun setupViews() {
        requireView().findViewById<MaterialButton>(R.id.buttonAddNewCustomization).setOnClickListener {
            addNewCustomizeAction()
        }

        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }
    }


    /***********************************************
     * ACTIONS
     *********************************************/

    private fun addNewCustomizeAction() {
        // Box items open the box customization dialog, which takes no premium flag; other items
        // open the regular details dialog, which receives isPremium.
        if (menuItem.boxItem) {
            // Shown through the parent fragment manager, so dismissing this sheet does not remove
            // the new dialog.
            BoxCustomizationPremiumDialog.newInstance(
                    brandId = currentBrandId,
                    branchId = currentBranchId,
                    menuItem = menuItem,
                    cashback = cashback
            ).show(parentFragmentManager, "BoxCustomizationPremiumDialog")
        } else {
            ItemDetailsAndCustomizeDialog.newInstance(
                    brandId = currentBrandId,
                    branchId = currentBranchId,
                    menuItem = menuItem,
                    cashback = cashback,
                    isPremium = isPremium
            ).show(parentFragmentManager, "ItemDetailsAndCustomizeDialog")
        }
        // Closes this sheet after the next dialog is shown, so only the new dialog stays open.
        dismiss()
    }


    /***********************************************
     * COMPANION OBJECT
     *********************************************/

    companion object {
        /**
         * Bundle keys shared by newInstance and the lazy argument readers; a key renamed on one
         * side alone breaks the lookup.
         */
        private const val CURRENT_BRAND_ID = "CURRENT_BRAND_ID"
        private const val CURRENT_BRANCH_ID = "CURRENT_BRANCH_ID"
        private const val MENU_ITEM = "MENU_ITEM"
        private const val CASHBACK = "CASHBACK"
        private const val IS_PREMIUM = "IS_PREMIUM"


        /**
         * Stores every value in the fragment arguments, which are kept when the fragment is
         * recreated. isPremium defaults to false.
         */
        fun newInstance(
                currentBrandId: Long,
                currentBranchId: Long,
                menuItem: MenuItem,
                cashback: Cashback?,
                isPremium: Boolean = false
        ): CustomizedItemsDialog {
            val bundle = Bundle()

            bundle.putLong(CURRENT_BRAND_ID, currentBrandId)
            bundle.putLong(CURRENT_BRANCH_ID, currentBranchId)
            bundle.putParcelable(MENU_ITEM, menuItem)
            bundle.putParcelable(CASHBACK, cashback)
            bundle.putBoolean(IS_PREMIUM, isPremium)

            val customizedItemsDialog = CustomizedItemsDialog()
            customizedItemsDialog.arguments = bundle

            return customizedItemsDialog
        }
    }
}
