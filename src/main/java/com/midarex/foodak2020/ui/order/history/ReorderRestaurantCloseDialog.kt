/*
 * A single-button notice dialog that is built and shown on construction, whose OK button only
 * dismisses it.
 */
package com.midarex.foodak2020.ui.order.history

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class ReorderRestaurantCloseDialog(context: Context) : Dialog(context) {

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Requesting no title must precede setContentView, which is why it comes before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reorder_restaurant_close)

        val buttonOk: MaterialButton = findViewById(R.id.buttonOk)
        buttonOk.setOnClickListener {
            dismiss()
        }

        show()
    }
}
