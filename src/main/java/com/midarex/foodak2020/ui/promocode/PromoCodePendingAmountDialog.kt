/*
 * A dialog that builds and shows itself as soon as it is constructed, because `init` runs
 * `setUpLayout`, which ends with `show()`. It tells the user that an amount is still pending and
 * colours the formatted amount red inside the localized message. The optional `closeFunction` runs
 * whenever the dialog is dismissed.
 */
package com.midarex.foodak2020.ui.promocode

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Window

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.extensions.toCurrency

class PromoCodePendingAmountDialog(context: Context, private val pendingAmount: Double, private val closeFunction:(()->Unit)?=null): Dialog(context) {
    init {
        setUpLayout()
    }
    private fun setUpLayout(){
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before `setContentView`. The
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_promo_code_pending_amount)
        findViewById<MaterialButton>(R.id.buttonOk).setOnClickListener {
            dismiss()
        }
        val pendingText = context.getString(
            R.string.dialog_promo_code_activate,
            pendingAmount.toCurrency(context.getString(R.string.common_text_currency))
        )
        val pendingSpannable=SpannableString(pendingText)
        // Finds the first place where the formatted amount appears in the message, so the red span
        // covers just that substring. For example, a 5-character amount starting at index 10
        // colours characters 10 through 14.
        val index=pendingText.toString().indexOf(pendingAmount.toCurrency(context.getString(R.string.common_text_currency)))
        pendingSpannable.setSpan(ForegroundColorSpan(Color.RED),index, index+pendingAmount.toCurrency(context.getString(R.string.common_text_currency)).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.textViewMessage).text=pendingSpannable
        // The dismiss listener is only registered when a callback is given. It fires on any
        // dismissal, whether from the OK button or from cancelling.
        closeFunction?.let { callback ->
            setOnDismissListener {
                callback()
            }
        }
        show()
    }
}
