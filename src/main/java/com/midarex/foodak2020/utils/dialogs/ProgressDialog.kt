/*
 * Shows a title-less, non-cancelable spinner dialog as soon as it is constructed; the caller must
 * dismiss it.
 */
package com.midarex.foodak2020.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.midarex.foodak2020.R

class ProgressDialog(
    context: Context
) : Dialog(context) {


    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        // The transparent background leaves only the layout's own content visible.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
        setCancelable(false)
        show()
    }
}
