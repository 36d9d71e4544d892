/*
 * A self-showing dialog that confirms a promo code was applied. It computes how much the code
 * saves on `currentTotal`, shows that amount as currency, and colours the code's name with the
 * accent colour in the confirmation message. Constructing the dialog is enough, because `init`
 * lays it out and calls `show()`.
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
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.promocode.PromoCode
import com.midarex.foodak2020.utils.extensions.toCurrency

class PromoCodeSuccessfullyAppliedDialog(context: Context, private val currentTotal:Double, private val promoCode: PromoCode): Dialog(context) {
    init {
        setUpLayout()
    }
    private fun setUpLayout(){
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_promo_code_successfully_applied)
        findViewById<MaterialButton>(R.id.buttonOk).setOnClickListener {
            dismiss()
        }
        // For a "flat" code, the saving is the code value capped at the total. For example, a
        // total of 30 with a value of 50 saves 30.
        val amount = if (promoCode.promoCodeType == "flat") {
            if(currentTotal<promoCode.promoCodeValue) currentTotal else promoCode.promoCodeValue
        } else {
            // For other types, the value is a percentage of the total. The total is first capped
            // at `promoCodeActiveMaxRange` when that field is set and non-zero; null or 0.0 means
            // no cap. For example, a total of 200, a max of 100 and a value of 10 save 100 × 0.1 =
            // 10.
            val maxAmount=if(promoCode.promoCodeActiveMaxRange!=null && promoCode.promoCodeActiveMaxRange!=0.0 && currentTotal>promoCode.promoCodeActiveMaxRange!!)
                promoCode.promoCodeActiveMaxRange!! else currentTotal
            maxAmount*(promoCode.promoCodeValue/100)
        }
        findViewById<AppCompatTextView>(R.id.textViewPriceSaved).text=amount.toCurrency(context.getString(R.string.common_text_currency))
        val successfullyAppliedText = context.getString(
            R.string.dialog_promo_code_successfully_applied,promoCode.promoCodeId
        )
        val successfullyAppliedSpannable=SpannableString(successfullyAppliedText)
        // The accent span covers the first occurrence of the code name in the formatted message.
        val index=successfullyAppliedText.indexOf(promoCode.promoCodeId)
        successfullyAppliedSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorAccent)),
            index,
            index + promoCode.promoCodeId.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.textViewMessage).text=successfullyAppliedSpannable
        show()
    }
}
