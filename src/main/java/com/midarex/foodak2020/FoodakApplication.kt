/*
 * Sets up app-wide services once, when the process starts: Koin dependency injection, Adjust
 * attribution tracking, Crashlytics crash reporting and CleverTap lifecycle tracking. Koin starts
 * first, so the modules can be resolved by anything created later. Adjust is built from a config
 * whose attribution listener hands each new attribution to CleverTap as an install referrer.
 * Adjust session timing relies on the registered callbacks calling its resume and pause hooks for
 * every activity.
 */
package com.midarex.foodak2020

import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.Application
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.midarex.foodak2020.di.firebaseModule
import com.midarex.foodak2020.di.googleAPIsModule
import com.midarex.foodak2020.di.repositoryModule
import com.midarex.foodak2020.di.utilsModule
import com.midarex.foodak2020.di.viewModelsModule
import com.midarex.foodak2020.di.widgets
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class FoodakApplication : Application() {

    // Forwards activity resume/pause events to the Adjust SDK for session tracking
    inner class AdjustLifecycleCallbacks : android.app.Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause();
        }
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume();
        }
        override fun onActivityStarted(p0: Activity) {
        }
        override fun onActivityDestroyed(p0: Activity) {
        }
        override fun onActivityCreated(p0: Activity, p1: Bundle?) {
        }
        override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
        }
        override fun onActivityStopped(p0: Activity) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@FoodakApplication)
            modules(
                listOf(
                    repositoryModule,
                    utilsModule,
                    viewModelsModule,
                    googleAPIsModule,
                    firebaseModule,
                    widgets
                )
            )
        }

        // The app token comes from string resources, and the production environment means all
        // traffic is reported as live data rather than sandbox data.
        val adjustConfig = AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION)

        // Runs whenever Adjust reports a new attribution and copies its network, tracker name and
        // campaign to CleverTap. If the default instance is null, the safe call skips the push.
        adjustConfig.setOnAttributionChangedListener { attribution ->
            val clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(this)
            clevertapDefaultInstance?.pushInstallReferrer(
                attribution.network,
                attribution.trackerName,
                attribution.campaign
            )
        }
        // The listener has to be set before this call, because Adjust reads the config when it is
        // initialised.
        Adjust.onCreate(adjustConfig)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Without these callbacks Adjust would never get the resume and pause calls it uses to
        // measure sessions.
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        // Hooks CleverTap's own activity tracking into this application.
        ActivityLifecycleCallback.register(this)
    }
}
