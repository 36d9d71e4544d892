/*
 * Callback that SettingsContentObserver uses to report a volume value.
 */
package com.midarex.foodak2020.ui.stories

interface StoriesListener {
    fun onVolumePressed(volume: Float)
}
