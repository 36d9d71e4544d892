/*
 * Holds the loading state of the nearest-branch list; it starts at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.cart

import com.midarex.foodak2020.models.brand.NearestBranch
import com.midarex.foodak2020.ui.AsyncState

data class BranchesState(val state: AsyncState<List<NearestBranch>> = AsyncState.Init)
