/*
 * A dialog that lists reorder items with changed prices, using ChangePriceItemsListAdapter inside
 * a RecyclerView with dividers. It lays itself out and shows itself on construction. OK runs the
 * caller's callback and then dismisses the dialog.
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

class ReorderItemsPriceChangeDialog(
    context: Context,
    changedPriceList: ArrayList<ReorderItem>,
    private val proceedWithReorderItems: () -> Unit
) : Dialog(context) {

    /**
     * Property initializers run in declaration order before the init block, so the adapter already
     * exists when setUpLayout attaches it.
     */
    private val changePriceItemsListAdapter = ChangePriceItemsListAdapter(changedPriceList)

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reorder_item_price_change)
        findViewById<MaterialButton>(R.id.buttonOk).setOnClickListener {
            proceedWithReorderItems.invoke()
            dismiss()
        }

        findViewById<RecyclerView>(R.id.recyclerViewChangePriceItems).apply {
            adapter = changePriceItemsListAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
        }
        // Showing happens last, after the adapter and dividers are attached.
        show()
    }
}
