/*
 * Holds the notifications screen's load status, starting out as Init.
 */
package com.midarex.foodak2020.ui.notifications

import com.midarex.foodak2020.ui.AsyncState

data class NotificationsState(val state: AsyncState<Boolean> = AsyncState.Init)
