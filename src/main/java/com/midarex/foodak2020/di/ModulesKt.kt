package com.midarex.foodak2020.di

import android.app.Activity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.midarex.foodak2020.R
import com.midarex.foodak2020.repository.network.NetworkLayerFactory
import com.midarex.foodak2020.utils.LocationUpdateRequester
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val repositoryModule = module {
    single { NetworkLayerFactory.makeHttpClient(androidContext()) }
}

val utilsModule = module {

}

val firebaseModule = module {
    factory {

        val remoteConfig = Firebase.remoteConfig


        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 600
        }
        // Settings and defaults are applied asynchronously without waiting, and are reapplied each
        // time this factory resolves. With 600 seconds, fetches within ten minutes return cached
        // values.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        remoteConfig

    }

}

val widgets = module {

}

val googleAPIsModule = module {

    // Parameters are positional: interval and fastest interval in milliseconds, then priority.
    // Callers below pass 1000L, 1000L and high accuracy.
    factory { (intervalLocation: Long, fastestIntervalLocation: Long, priorityLocation: Int) ->
        LocationRequest.create().apply {
            interval = intervalLocation
            fastestInterval = fastestIntervalLocation
            priority = priorityLocation
        }
    }
    factory {
        (activity: Activity) -> LocationServices.getSettingsClient(activity)
    }

    factory {
        // Uses the same 1-second, high-accuracy values as the request given to
        // LocationUpdateRequester.
        val locationRequest =
            get<LocationRequest> { parametersOf(1000L, 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY) }
        LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .build()
    }

    // A factory, so each resolution builds a new client for the activity passed in.
    factory { (activity: Activity)  -> LocationServices.getFusedLocationProviderClient(activity) }
    factory { (activity : Activity) ->
        LocationUpdateRequester(
            fusedLocationProviderClient = get{ parametersOf(activity)},
            locationRequest = get{parametersOf(1000L, 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY) }
        )
    }


}

val viewModelsModule = module {
}
