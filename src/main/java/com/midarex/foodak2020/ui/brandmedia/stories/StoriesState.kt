package com.midarex.foodak2020.ui.brandmedia.stories

import com.midarex.foodak2020.ui.AsyncState

/**
 * Load state of a brand's stories listing; a loaded state carries whether the listing is empty.
 */
data class StoriesState(val state: AsyncState<Boolean> = AsyncState.Init)
