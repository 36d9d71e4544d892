package com.midarex.foodak2020

import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin

/**
 * The app as Robolectric runs it (robolectric.properties). Robolectric starts no content
 * providers, so this does first what Firebase's FirebaseInitProvider does on a device before the
 * application's onCreate. Koin's global context outlives a test's application, so the previous
 * one is stopped before the app starts its own.
 */
class TestFoodakApplication : FoodakApplication() {
    override fun onCreate() {
        stopKoin()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
