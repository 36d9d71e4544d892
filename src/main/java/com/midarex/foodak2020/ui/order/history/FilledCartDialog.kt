/*
 * A dialog that lays itself out and shows itself as soon as it is constructed. Cancel only
 * dismisses it. Proceed runs the caller's callback and then dismisses.
 */
package com.midarex.foodak2020.ui.order.history

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class FilledCartDialog(
    context: Context,
    private val proceedToAddToCart: () -> Unit
) : Dialog(context) {
    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This call has to come before setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_filled_cart)
        findViewById<MaterialButton>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
        findViewById<MaterialButton>(R.id.buttonProceed).setOnClickListener {
            // The callback runs first and the dialog closes afterwards, so the callback still sees
            // the dialog open.
            proceedToAddToCart.invoke()
            dismiss()
        }
        // The dialog is shown from init, so creating an instance is enough to display it.
        show()
    }
}
