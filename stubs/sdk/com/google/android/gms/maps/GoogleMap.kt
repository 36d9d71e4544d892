// Stand-in for Google Maps' GoogleMap (play-services-maps, which needs Google Play services on a
// device): draws no map, but keeps its camera target and zoom. moveCamera/animateCamera set them at
// once and then, on the main thread, fire the move-started and idle listeners, as the real map
// does after a move; a drag on SupportMapFragment's view pans the target (move started by a
// gesture, idle on release).
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.cos
import kotlin.math.pow

class GoogleMap internal constructor() {

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var idleListener: OnCameraIdleListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
        handler.post {
            moveStartedListener?.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION)
            idleListener?.onCameraIdle()
        }
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    internal fun startDrag() {
        moveStartedListener?.onCameraMoveStarted(REASON_GESTURE)
    }

    /** Moves the target by a drag of (dx, dy) pixels: the world is 256 dp wide at zoom 0. */
    internal fun drag(dx: Float, dy: Float, density: Float) {
        val degreesPerPixel = 360.0 / (256 * density * 2.0.pow(cameraPosition.zoom.toDouble()))
        val target = cameraPosition.target
        val latitude = (target.latitude + dy * degreesPerPixel * cos(Math.toRadians(target.latitude))).coerceIn(-85.0, 85.0)
        val longitude = ((target.longitude - dx * degreesPerPixel + 540.0) % 360.0) - 180.0
        cameraPosition = CameraPosition(LatLng(latitude, longitude), cameraPosition.zoom)
    }

    internal fun endDrag() {
        idleListener?.onCameraIdle()
    }

    companion object {
        const val REASON_GESTURE = 1
        const val REASON_DEVELOPER_ANIMATION = 3
    }
}
