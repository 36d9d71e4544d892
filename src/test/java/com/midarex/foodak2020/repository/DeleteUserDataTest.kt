/*
 * Fills every user table of an in-memory AppDatabase, calls RepositoryImpl.deleteUserData, and
 * checks that each table reads back empty. The repository is built by hand around that database,
 * with both of its service arguments made from one Retrofit through NetworkLayerFactory, and Koin
 * is started with a single module that provides ResourceProvider. Koin's context is global, so it
 * is stopped both before starting and in tearDown.
 */
package com.midarex.foodak2020.repository

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.NetworkLayerFactory
import com.midarex.foodak2020.utils.ResourceProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Log-out (deleteUserData) empties the user's tables, the stored auth and push tokens included.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeleteUserDataTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Built with each test instance, so the tables start empty.
     */
    private val database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()

    /**
     * stopKoin here as well, so the context this test started does not carry into the next test.
     */
    @After
    fun tearDown() {
        database.close()
        stopKoin()
    }

    @Test
    fun logOutClearsUserDataAndTokens() = runBlocking {
        stopKoin() // the global context another test's app may have left
        // startKoin throws when a context is already running, which is why stopKoin comes right
        // before it.
        startKoin {
            androidContext(app)
            modules(module { single { ResourceProvider(get()) } })
        }
        // The same Retrofit feeds both service arguments of RepositoryImpl through
        // makeServiceFactory.
        val retrofit = NetworkLayerFactory.makeRetrofit("https://localhost/", OkHttpClient())
        val repository = RepositoryImpl(NetworkLayerFactory.makeServiceFactory(retrofit), NetworkLayerFactory.makeServiceFactory(retrofit), database)
        database.userDao().insert(User(7, "Sara", guest = false))
        // Both the auth token and the push token are set, so their removal shows that log-out
        // clears the stored tokens and not only the user.
        database.callHeadersDao().insert(CallHeaders(deviceId = "device-1", auth = "Bearer abc", token = "abc", firebaseToken = "push-1"))
        database.addressDao().insert(Address(1, nickname = "Home"))
        // The location nests its own copy of address 1, apart from the row in the address table.
        database.userLocationDao().insert(UserLocation(0, "Home", address = Address(1, nickname = "Home")))
        database.cartDao().insert(Cart(1))

        // The single call under test; every check below reads the database directly, not through
        // the repository.
        repository.deleteUserData()

        assertNull(database.userDao().get())
        assertNull(database.callHeadersDao().get())
        // An emptied address table comes back as an empty list, not null.
        assertEquals(emptyList<Address>(), database.addressDao().getAll())
        assertNull(database.userLocationDao().get())
        assertNull(database.cartDao().get())
    }
}
