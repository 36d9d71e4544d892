/*
 * Change-password screen that inflates its layout through BaseActivity, gets its view model from
 * Koin, and in setupViews installs the toolbar with back navigation enabled and sets the toolbar
 * title.
 */
package com.midarex.foodak2020.ui.changepassword

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordActivity :
    BaseActivity(R.layout.fragment_change_password) {

    private val changepasswordViewModel: ChangePasswordViewModel by viewModel()

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, true)
        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.change_password_title)
    }
}
