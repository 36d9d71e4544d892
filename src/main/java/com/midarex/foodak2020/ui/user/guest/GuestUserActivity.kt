/*
 * Hosts the guest profile navigation graph and picks its first screen from the launching intent.
 * It opens the register screen by default and the edit screen for any other request code.
 * endActivity reports RESULT_OK only to a caller that is waiting for a result.
 */
package com.midarex.foodak2020.ui.user.guest

import android.app.Activity
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity

class GuestUserActivity : BaseActivity(R.layout.activity_user, true) {

  companion object {
    const val REQUEST_CODE = "request_code"
    const val REGISTER_PROFILE_CODE = 21
    const val UPDATE_PROFILE_CODE = 22
  }

  private val navController: NavController by lazy {
    (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    setTranslucentStatusBar()
    super.onCreate(savedInstanceState)
  }

  override fun setupViews() {
    navController.graph.apply {
      // A missing extra defaults to REGISTER_PROFILE_CODE, so registration starts. Any other
      // value, not only UPDATE_PROFILE_CODE, opens the edit screen.
      startDestination =
        if (intent.getIntExtra(REQUEST_CODE, REGISTER_PROFILE_CODE) == REGISTER_PROFILE_CODE)
          R.id.registerGuestFragment
        else
          R.id.editGuestFragment
    }.also {
      // Assigning the graph back makes the controller reload it and navigate to the new start
      // destination.
      navController.graph = it
    }
  }

  fun endActivity() {
    // callingActivity is non-null only when this screen was started for a result.
    if (callingActivity != null) {
      setResult(Activity.RESULT_OK)
    }
    finish()
  }

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

}
