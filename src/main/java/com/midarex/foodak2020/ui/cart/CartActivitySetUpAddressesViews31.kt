/*
 * Opens AddAddressActivity from the cart screen, passing along the cart activity's current
 * latitude, longitude and name.
 */
package com.midarex.foodak2020.ui.cart

import android.content.Intent
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.ui.address.AddAddressActivity

internal class CartActivitySetUpAddressesViews31(private val cartActivity: CartActivity) : () -> Unit {
    override fun invoke() {
        val activity: BaseActivity = cartActivity
        val intent = Intent(activity, AddAddressActivity::class.java).apply {
            // These values are read when the callback runs, not when it is built, so the newest
            // location is sent.
            putExtra("lat", cartActivity.currentLat)
            putExtra("lng", cartActivity.currentLng)
            putExtra("name", cartActivity.currentName)
        }
        activity.startActivity(intent)
        // This has to run right after startActivity so a fade replaces the default transition for
        // this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
