/*
 * Dialog telling the user the promo code does not apply to this brand; it builds and shows itself
 * in its constructor, and its OK button dismisses it.
 */
package com.midarex.foodak2020.ui.promocode

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class PromoCodeInvalidBrandDialog(context: Context) : Dialog(context) {

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_promo_code_invalid_brand)

        findViewById<MaterialButton>(R.id.buttonOk).setOnClickListener { dismiss() }

        show()
    }
}
