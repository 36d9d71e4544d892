/*
 * Wraps the async state of the video spotlight list, starting at Init.
 */
package com.midarex.foodak2020.ui.landingpage

import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.ui.AsyncState

data class VideoSpotlightState(val state: AsyncState<List<VideoSpotlight>> = AsyncState.Init)
