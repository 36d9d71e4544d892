/*
 * Extension functions that start activities from an Activity or Fragment and guard Navigation
 * component moves. Each launch helper builds an Intent for the reified class T, applies the
 * caller's init lambda to add extras, starts the activity and then sets a fade transition. The
 * brand helpers choose between two detail activities by a premium flag and fill the Intent through
 * initializeBrandIntent. mayNavigate keeps a destination id in the fragment view's tag so that
 * navigateSafe only navigates while the controller still sits on that destination.
 */
package com.midarex.foodak2020.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.ui.restaurant.RestaurantDetailsActivity
import com.midarex.foodak2020.ui.restaurant.premium.BrandDetailsActivity

/**
 * Tag key that mayNavigate uses to read and write the cached destination id on the fragment's
 * view.
 */
const val NAV_DESTINATION_ID = 42420012

inline fun <reified T : Any> newIntent(context: Context?) = Intent(context, T::class.java)

inline fun <reified T : BaseActivity> BaseActivity.launchActivity(init: Intent.() -> Unit = {}) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivity(intent)
    // Called right after startActivity so that the fade applies to this transition.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

inline fun <reified T : BaseActivity> Activity.launchActivityForResult(
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    // With the default requestCode of -1, a negative code means no result comes back to
    // onActivityResult.
    startActivityForResult(intent, requestCode, options)
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

inline fun <reified T : BaseActivity> Activity.launchActivityAndFinish(
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivity(intent, options)
    // finish runs after the start and the transition, and the receiver must be a BaseActivity or
    // the cast throws ClassCastException.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    (this as BaseActivity).finish()
}

inline fun <reified T : BaseActivity> Fragment.launchActivity(init: Intent.() -> Unit = {}) {
    // A detached fragment has no context, so the call does nothing, with no error.
    if (context != null) {
        val intent = newIntent<T>(requireContext())
        intent.init()
        startActivity(intent)
        activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}

inline fun <reified T : BaseActivity> Fragment.launchActivityForResult(
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    // Unlike launchActivity, requireContext throws IllegalStateException when the fragment is not
    // attached.
    val intent = newIntent<T>(requireContext())
    intent.init()
    startActivityForResult(intent, requestCode, options)
    activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

inline fun <reified T : BaseActivity> Fragment.launchActivityAndFinish(
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(context)
    intent.init()
    startActivity(intent, options)
    // The host activity must be a BaseActivity for the finish cast that follows.
    activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    (activity as BaseActivity).finish()
}

/**
 * Starts one of two activities based on premium status, providing content and preferred item
 */
fun BaseActivity.launchBrandDetailsActivity(brand: Brand, itemId: Long? = null,branchId: Long? = null, isPremium: Boolean = false) {
    // A null isPremium on the brand counts as false, so either a true brand flag or a true
    // argument picks BrandDetailsActivity.
    if (brand.isPremium == true || isPremium) {
        launchActivity<BrandDetailsActivity> {
            initializeBrandIntent(this, brand, itemId,branchId)
        }
    } else {
        launchActivity<RestaurantDetailsActivity> {
            initializeBrandIntent(this, brand, itemId, branchId)
        }
    }
}

/**
 * No Brand is passed here, so only the isPremium argument picks the target activity.
 */
fun BaseActivity.launchBrandDetailsActivity(brandId: Long? = null,branchId: Long? = null, isPremium: Boolean = false) {
    if (isPremium) {
        launchActivity<BrandDetailsActivity> {
            initializeBrandIntent(this, brandId,branchId)
        }
    } else {
        launchActivity<RestaurantDetailsActivity> {
            initializeBrandIntent(this, brandId, branchId)
        }
    }
}

fun BaseFragment.launchBrandDetailsActivity(brand: Brand, itemId: Long? = null,branchId: Long? = null, isPremium: Boolean = false) {
    if (brand.isPremium == true || isPremium) {
        launchActivity<BrandDetailsActivity> {
            initializeBrandIntent(this, brand, itemId,branchId)
        }
    } else {
        launchActivity<RestaurantDetailsActivity> {
            initializeBrandIntent(this, brand, itemId,branchId)
        }
    }
}

private fun initializeBrandIntent(
    intent: Intent,
    brand: Brand,
    itemId: Long? = null,
    branch_id: Long? = null
) {
    // The brand goes in under the "restaurant" key as a copy whose nearestBranch is copied too.
    intent.putExtra("restaurant", brand.copy(
        nearestBranch = brand.nearestBranch?.copy()))
    // Null ids are skipped, so the key is missing from the extras, not stored as null.
    itemId?.let { intent.putExtra("item_id", itemId) }
    branch_id?.let { intent.putExtra("branch_id", branch_id) }
}
private fun initializeBrandIntent(
    intent: Intent,
    brand_id: Long? = null,
    branch_id: Long? = null
) {
    brand_id?.let { intent.putExtra("brand_id", brand_id) }
    branch_id?.let { intent.putExtra("branch_id", branch_id) }
}



/**
 * On the first call there is no tag, so both ids match, the id is cached and the result is true.
 * If the controller has since moved (tag 5, current 7), it returns false.
 */
fun BaseFragment.mayNavigate(): Boolean {
    val navController = findNavController()
    val currentDestinationId = navController.currentDestination?.id

    // Store the destinationId in the view's tag and use it to check
    // if the fragment's currentDestination is correct or not
    val destinationId = view?.getTag(NAV_DESTINATION_ID) ?: currentDestinationId
    if (currentDestinationId == destinationId) {
        view?.setTag(NAV_DESTINATION_ID, destinationId)
        return true
    }
    return false
}

/**
 * When mayNavigate is false, the navigation is skipped silently.
 */
fun BaseFragment.navigateSafe(directions: NavDirections, navOptions: NavOptions? = null) {
    if (mayNavigate()) {
        findNavController().navigate(directions, navOptions)
    }
}
