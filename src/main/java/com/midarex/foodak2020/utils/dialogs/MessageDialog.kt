/*
 * Builds a message dialog from its constructor arguments and shows it right away. The init block
 * calls setUpLayout, which fills or hides the title and message, relabels the buttons and makes
 * each button run its optional callback before dismissing. Callers only construct it and need no
 * further call.
 */
package com.midarex.foodak2020.utils.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class MessageDialog(
    context: Context,
    private val title: String? = null,
    private val message: Any? = null,
    private val confirmButtonText: String? = null,
    private val cancelButtonText: String? = null,
    private val enableCancel: Boolean = false,
    private val action: (() -> Unit)? = null,
    private val cancelAction: (() -> Unit)? = null
) : Dialog(context) {


    init {
        setUpLayout(context)
    }

    private fun setUpLayout(context: Context) {

        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message)
        if (title.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).visibility = View.GONE
        }
        else {
            findViewById<AppCompatTextView>(R.id.textViewTitle).text = title
        }
        // The message may be given either as styled text or as a plain string
        val stringMessage = (message as? SpannableStringBuilder) ?: SpannableStringBuilder((message as? String).orEmpty())
        // A null message, a type other than String or SpannableStringBuilder, or an empty string
        // all end up here and hide the message view.
        if (stringMessage.isEmpty()) {
            findViewById<AppCompatTextView>(R.id.textViewMessage).visibility = View.GONE
        }
        else {
            findViewById<AppCompatTextView>(R.id.textViewMessage).text = stringMessage
        }
        if (!confirmButtonText.isNullOrEmpty()) {
            findViewById<MaterialButton>(R.id.buttonConfirm).text = confirmButtonText
        }
        if (!cancelButtonText.isNullOrEmpty()) {
            findViewById<MaterialButton>(R.id.buttonCancel).text = cancelButtonText
        }
        findViewById<MaterialButton>(R.id.buttonConfirm).setOnClickListener {
            action?.invoke()
            dismiss()
        }

        findViewById<MaterialButton>(R.id.buttonCancel).setOnClickListener {
            cancelAction?.invoke()
            dismiss()
        }

        // Unless enableCancel is true, the cancel button is hidden, so cancelButtonText and
        // cancelAction have no visible effect.
        findViewById<MaterialButton>(R.id.buttonCancel).visibility = if (enableCancel) View.VISIBLE else View.GONE

        setCancelable(false)
        // With any other context, such as an Application, the dialog is built but not shown.
        if (context is Activity && !context.isFinishing) show()
    }
}
