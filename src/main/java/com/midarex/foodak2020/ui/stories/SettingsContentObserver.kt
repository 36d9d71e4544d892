/*
 * Watches for content changes and, whenever previousVolume differs from the volume fixed at
 * construction, stores that volume and passes it to the registered StoriesListener.
 */
package com.midarex.foodak2020.ui.stories

import android.database.ContentObserver
import android.os.Handler
import android.util.Log

class SettingsContentObserver(handler: Handler?, val currentVolume: Float) :
    ContentObserver(handler) {

    var previousVolume: Float = 0.0F
    private var listener: StoriesListener?= null

    fun setListener(listener: StoriesListener){
        this.listener  = listener
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        Log.v("PushProvider", "Settings change detected")

        // Both branches act alone on a nonzero difference: with previousVolume 0 and currentVolume
        // 0.5, delta is -0.5, so it notifies once, and later changes give delta 0 and stay silent
        // unless previousVolume is reassigned. setListener must have been called first, because
        // listener is dereferenced with !!.
        val delta = previousVolume - this.currentVolume
        if (delta > 0) {
            previousVolume = this.currentVolume
            listener!!.onVolumePressed(this.currentVolume)
        } else if (delta < 0) {
            previousVolume = this.currentVolume
            listener!!.onVolumePressed(this.currentVolume)
        }
    }
}
