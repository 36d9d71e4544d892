/*
 * Holds the load state of one announcement, starting at AsyncState.Init.
 */
package com.midarex.foodak2020.ui.landingpage

import com.midarex.foodak2020.models.landingpage.Announcement
import com.midarex.foodak2020.ui.AsyncState

data class AnnouncementState(
    val state: AsyncState<Announcement> = AsyncState.Init
)
