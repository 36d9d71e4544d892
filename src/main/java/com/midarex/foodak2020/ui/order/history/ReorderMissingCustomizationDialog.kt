/*
 * Builds and immediately shows a dialog that lists reorder items needing customization and items
 * that are unavailable, each in its own list. Construction alone is enough, because the init block
 * inflates the layout, binds the two adapters built from the given lists and calls show(). Cancel
 * only dismisses the dialog, while proceed first runs the caller's callback and then dismisses.
 */
package com.midarex.foodak2020.ui.order.history

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.order.ReorderItem

/**
 * proceedWithReorderItems is invoked only from the proceed button, never on cancel or back-press
 * dismissal.
 */
class ReorderMissingCustomizationDialog(
    context: Context,
    itemCustomizationMissingList: ArrayList<ReorderItem>,
    itemUnavailableList: ArrayList<ReorderItem>,
    private val proceedWithReorderItems: () -> Unit
) :
    Dialog(context) {

    /**
     * These property initializers sit above the init block, so both adapters already exist when
     * setUpLayout assigns them.
     */
    private val missingCustomizationListAdapter = MissingCustomizationListAdapter(itemCustomizationMissingList)
    private val unavailableItemsListAdapter = UnavailableItemsListAdapter(itemUnavailableList)

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reorder_missing_customization)

        val buttonCancel: MaterialButton = findViewById(R.id.buttonCancel)
        buttonCancel.setOnClickListener {
            dismiss()
        }

        val buttonProceed: MaterialButton = findViewById(R.id.buttonProceed)
        buttonProceed.setOnClickListener {
            // The callback runs before dismiss, while the dialog is still showing.
            proceedWithReorderItems()
            dismiss()
        }

        findViewById<RecyclerView>(R.id.recyclerViewMissingCustomization).apply {
            adapter = missingCustomizationListAdapter
            // The cast requires the layout to give this RecyclerView a LinearLayoutManager;
            // without one it fails at construction.
            addItemDecoration(
                DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation)
            )
        }

        findViewById<RecyclerView>(R.id.recyclerViewUnavailableItems).apply {
            adapter = unavailableItemsListAdapter
            addItemDecoration(
                DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation)
            )
        }

        show()
    }
}
