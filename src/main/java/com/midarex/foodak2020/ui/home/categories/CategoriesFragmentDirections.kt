/*
 * Builds the navigation action that leaves the categories screen, packing its scrollToRestaurants
 * flag into a Bundle under that exact key.
 */
package com.midarex.foodak2020.ui.home.categories

import android.os.Bundle
import androidx.navigation.NavDirections
import com.midarex.foodak2020.R

/**
 * The private constructor leaves the companion factory as the only way to get an action.
 */
class CategoriesFragmentDirections private constructor() {
  private data class ActionToLandingPageFragment(
    val scrollToRestaurants: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.actionToLandingPageFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The destination must read the argument under this same key.
      result.putBoolean("scrollToRestaurants", this.scrollToRestaurants)
      return result
    }
  }

  companion object {
    fun actionToLandingPageFragment(scrollToRestaurants: Boolean = false): NavDirections =
        ActionToLandingPageFragment(scrollToRestaurants)
  }
}
