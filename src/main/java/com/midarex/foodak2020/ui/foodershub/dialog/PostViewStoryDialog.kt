/*
 * Shows a titleless two-button dialog as soon as it is constructed. Each button runs its optional
 * action and then dismisses the dialog.
 */
package com.midarex.foodak2020.ui.foodershub.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window

import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R

class PostViewStoryDialog(
    context: Context,
    actionAdd: (() -> Unit)? = null,
    actionView: (() -> Unit)? = null
) : Dialog(context) {

    private val actionAdd: (() -> Unit)? = actionAdd

    private val actionView: (() -> Unit)? = actionView

    init {
        setUpLayout()
    }

    private fun setUpLayout() {
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_post_view_story)
        findViewById<MaterialButton>(R.id.buttonAddStory).setOnClickListener {
            actionAdd?.invoke()
            dismiss()
        }
        findViewById<MaterialButton>(R.id.buttonViewMyStories).setOnClickListener {
            actionView?.invoke()
            dismiss()
        }

        // This is called from init, so constructing the dialog is enough to display it.
        show()
    }
}
