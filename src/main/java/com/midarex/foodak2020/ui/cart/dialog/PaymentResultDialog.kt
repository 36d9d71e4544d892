/*
 * Shows a payment outcome popup as soon as it is constructed. The success flag decides which views
 * are visible and what text appears. Any dismissal runs the track-order callback, but only after a
 * success.
 */
package com.midarex.foodak2020.ui.cart.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class PaymentResultDialog(
    context: Context,
    private val success: Boolean,
    private val errorMessage: String? = null,
    private val openTrackOrder: (() -> Unit)? = null
) : Dialog(context) {
    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_payment_result)
        if (success) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationViewSuccess).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.imageViewError).visibility =
                View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewMessage).visibility =
                View.GONE
            findViewById<ImageView>(R.id.imageViewClose).visibility =
                View.GONE
            findViewById<AppCompatTextView>(R.id.textViewTitle).setText(
                R.string.payment_message_success
            )
            findViewById<MaterialButton>(R.id.buttonTrackOrder).visibility =
                View.VISIBLE
        } else {
            // On failure only the message is filled in; every other view keeps what the layout
            // declares.
            findViewById<AppCompatTextView>(R.id.textViewMessage).text = errorMessage
        }
        findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }
        findViewById<MaterialButton>(R.id.buttonTrackOrder).setOnClickListener {
            dismiss()
        }
        // This fires on every dismissal, including a back press, so the callback is tied to the
        // dialog closing rather than to a particular button.
        setOnDismissListener {
            if (success) {
                openTrackOrder?.invoke()
            }
        }
        // Called from init, so constructing the dialog is enough to display it; callers need not
        // call show themselves.
        show()
    }
}
