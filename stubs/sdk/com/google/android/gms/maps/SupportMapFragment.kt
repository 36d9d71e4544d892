// Stand-in for Google Maps' SupportMapFragment (play-services-maps, which needs Google Play
// services on a device): shows a plain map-coloured view that can be dragged to pan the camera,
// and hands its GoogleMap to getMapAsync callbacks on the main thread.
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var lastX = 0f
        var lastY = 0f
        return View(inflater.context).apply {
            setBackgroundColor(0xFFE5E3DF.toInt())
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> map.startDrag()
                    MotionEvent.ACTION_MOVE -> map.drag(event.x - lastX, event.y - lastY, view.resources.displayMetrics.density)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> map.endDrag()
                }
                lastX = event.x
                lastY = event.y
                true
            }
        }
    }
}
