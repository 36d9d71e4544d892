/*
 * A dialog that shows itself on construction. It offers Cancel, which dismisses it, and a
 * restaurant button, which runs the caller's callback.
 */
package com.midarex.foodak2020.ui.order.history

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class ReorderAllItemsUnavailableDialog(
    context: Context,
    private val goToRestaurant: () -> Unit
) : Dialog(context) {
    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reorder_all_items_unavailable)
        findViewById<MaterialButton>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
        findViewById<MaterialButton>(R.id.buttonGoToRestaurant).setOnClickListener {
            // This does not dismiss the dialog, so it stays open unless the callback closes it.
            goToRestaurant.invoke()
        }
        show()
    }
}
