/*
 * A confirmation dialog that builds and shows itself as soon as it is constructed. It calls
 * deleteCard only when the delete button is pressed, and either button closes it.
 */
package com.midarex.foodak2020.ui.card

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class DeleteCardDialog(
    context: Context,
    private val deleteCard: () -> Unit
): Dialog(context) {

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before setContentView and throws if
        // they are requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_card)

        findViewById<MaterialButton>(R.id.buttonDelete).setOnClickListener {
            deleteCard()
            dismiss()
        }

        findViewById<MaterialButton>(R.id.buttonNotNow).setOnClickListener {
            dismiss()
        }

        show()
    }

}
