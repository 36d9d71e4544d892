/*
 * Registers the app's Koin dependency graph as separate modules. The repository module builds one
 * HTTP client, shares it between two Retrofit services, and feeds those services and a Room
 * database into the repository by type. The location module uses parameterised factories: callers
 * pass an Activity or the request settings through parametersOf, and composite factories pass
 * fixed values on. The view-model module registers each screen model, mostly by handing the
 * definition scope and the caller's parameters to helper functions.
 */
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
import androidx.room.Room
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.repository.RepositoryImpl
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import com.midarex.foodak2020.repository.network.GooglePlacesService
import com.midarex.foodak2020.ui.changepassword.ChangePasswordViewModel
import com.midarex.foodak2020.ui.foodershub.stories.StoriesViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val repositoryModule = module {
    // Declared as single, so one client exists per Koin container, and both Retrofit services
    // below resolve it through get().
    single { NetworkLayerFactory.makeHttpClient(androidContext()) }
    // Both base URLs are settings (res/values/settings.xml).
    single<FoodakService> {
        NetworkLayerFactory.makeServiceFactory(
            NetworkLayerFactory.makeRetrofit(androidContext().getString(R.string.foodak_api_base_url), get())
        )
    }
    single<GooglePlacesService> {
        NetworkLayerFactory.makeServiceFactory(
            NetworkLayerFactory.makeRetrofit(androidContext().getString(R.string.google_places_base_url), get())
        )
    }
    // Because this is a single, every repository consumer shares one database instance, stored in
    // the file named here.
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "foodak.db").build() }
    // Each get() is matched to a RepositoryImpl constructor parameter by type. Koin resolves
    // definitions lazily, so their order within the module does not matter.
    single<Repository> { RepositoryImpl(get(), get(), get()) }
}

val utilsModule = module {
    // The definitions are added by ResourceProviderDefinition, which receives this module as its
    // receiver.
    ResourceProviderDefinition(this)
}

val firebaseModule = module {
    // As a factory, this block runs on every resolution. It reapplies the settings and defaults to
    // the same default Remote Config instance each time.
    factory {

        val remoteConfig = Firebase.remoteConfig


        val configSettings = remoteConfigSettings {
            // A 600-second interval means fetches made within ten minutes of the last successful
            // one are served from the cache.
            minimumFetchIntervalInSeconds = 600
        }
        // Both setters return Tasks that are not awaited, so the instance is returned before they
        // complete.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        remoteConfig

    }

}

val widgets = module {
    WidgetsModule(this)
}

val googleAPIsModule = module {

    // Callers must supply all three values through parametersOf in this order. The two intervals
    // are in milliseconds.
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

    // Takes no caller parameters. It builds the wrapped request itself with a 1000 ms interval, a
    // 1000 ms fastest interval and high accuracy.
    factory {
        val locationRequest =
            get<LocationRequest> { parametersOf(1000L, 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY) }
        LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .build()
    }

    factory { (activity: Activity)  -> LocationServices.getFusedLocationProviderClient(activity) }
    // The Activity passed in is forwarded to the fused-client factory. The request uses the same
    // fixed values as the settings request above.
    factory { (activity : Activity) ->
        LocationUpdateRequester(
            fusedLocationClient = get{ parametersOf(activity)},
            locationRequest = get{parametersOf(1000L, 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY) }
        )
    }


}

val viewModelsModule = module {
    // Here, it is the parameter holder from the caller's viewModel lookup, passed on together with
    // the definition scope.
    viewModel { AddStoryViewModelDefinition(this, it) }
    viewModel { AddressViewModelFactory(this, it) }
    viewModel { AllFoodersViewModelFactory(this, it) }
    viewModel { BoxCustomizeViewModelFactory(this, it) }
    viewModel { CardViewModelDefinition(this, it) }
    viewModel { CartViewModelDefinition(this, it) }
    viewModel { CashbackViewModelFactory(this, it) }
    viewModel { ContactUsViewModelDefinition(this, it) }
    viewModel { CustomizeItemViewModelDefinition(this, it) }
    viewModel { FavouriteViewModelDefinition(this, it) }
    viewModel { FilterRestaurantsAndItemsViewModelDefinition(this, it) }
    viewModel { FollowersAndFollowingViewModelFactory(this, it) }
    viewModel { FooderUserViewModelDefinition(this, it) }
    viewModel { FoodersHubStoriesViewModelFactory(this, it) }
    viewModel { FoodersProfileViewModelFactory(this, it) }
    viewModel { GuestUserViewModelDefinition(this, it) }
    viewModel { LandingPageViewModelDefinition(this, it) }
    viewModel { NotificationsViewModelDefinition(this, it) }
    viewModel { OrdersViewModelDefinition(this, it) }
    viewModel { PasswordViewModelFactory(this, it) }
    viewModel { PremiumLandingPageViewModelFactory(this, it) }
    viewModel { PromoCodeViewModelDefinition(this, it) }
    viewModel { ReorderViewModelDefinition(this, it) }
    viewModel { RestaurantStoriesViewModelFactory(this, it) }
    viewModel { RestaurantViewModelDefinition(this, it) }
    viewModel { SearchViewModelDefinition(this, it) }
    viewModel { SetLocationViewModelDefinition(this, it) }
    viewModel { SettingsViewModelDefinition(this, it) }
    viewModel { SplashViewModelDefinition(this, it) }
    viewModel { StoriesMainViewModelFactory(this, it) }
    viewModel { UserViewModelFactory(this, it) }
    viewModel { VerifyOTPViewModelFactory(this, it) }
    viewModel { VoucherViewModelFactory(this, it) }
    viewModel { WalletViewModelFactory(this, it) }
    // These two view models are constructed directly, each with one dependency resolved by type.
    viewModel { ChangePasswordViewModel(get()) }
    viewModel { StoriesViewModel(get()) }
}
