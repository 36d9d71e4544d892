package com.midarex.foodak2020

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.midarex.foodak2020.server.FoodakServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the server replacement,
 * boots the app as Android does (the manifest's application, then its launcher activity),
 * follows every activity it starts until it settles, and saves a picture of each screen in
 * start-out/. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        FoodakServer.trustCertificate()
        val server = FoodakServer().start()
        try {
            val app: Application = RuntimeEnvironment.getApplication()
            // The user allows the location the app asks for, and the device has a fix in West Bay.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 25.3262
                    longitude = 51.5301
                    time = System.currentTimeMillis()
                }
            )
            val out = File("start-out").apply { mkdirs() }
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var screen = 0
            while (intent != null && screen < MAX_SCREENS) {
                val component = intent.component ?: intent.resolveActivity(app.packageManager)
                if (component == null) {
                    println("START leaves the app: $intent")
                    break
                }
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                settle { shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing }
                val picture = File(out, "${++screen}-${type.simpleName}.png")
                save(activity, picture)
                println("START screen $screen: ${type.name} -> ${picture.path}")
                intent = shadowOf(app).nextStartedActivity
            }
        } finally {
            server.shutdown()
        }
    }

    /** Runs the main looper (and lets background calls to the server finish) until done or 15 s. */
    private fun settle(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            if (done()) return
        }
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        private const val MAX_SCREENS = 6
    }
}
