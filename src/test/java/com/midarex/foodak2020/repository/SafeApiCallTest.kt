/*
 * Calls Repository.safeApiCall with a logout request that a MockWebServer answers from a queue of
 * scripted responses, one per call, and checks which text reaches the onError callback. A JSON
 * error envelope gives its details or its validation error, a non-JSON body gives its own text, an
 * empty reply gives the general unknown-error string, a dropped connection gives the no-internet
 * string, and a success calls onError not at all. setUp starts Firebase, Koin, the server and an
 * in-memory database for every test, and tearDown stops them.
 */
package com.midarex.foodak2020.repository

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.midarex.foodak2020.R
import com.midarex.foodak2020.repository.local.AppDatabase
import com.midarex.foodak2020.repository.network.FoodakService
import com.midarex.foodak2020.repository.network.NetworkLayerFactory
import com.midarex.foodak2020.utils.ResourceProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The error paths of safeApiCall against an HTTP server: what the user is shown through onError.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SafeApiCallTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A new server per test instance, so no queued response is left over from another test.
     */
    private val server = MockWebServer()
    private lateinit var database: AppDatabase
    private lateinit var service: FoodakService
    private lateinit var repository: Repository

    @Before
    fun setUp() {
        // What the manifest's FirebaseInitProvider does when the app starts on a device.
        FirebaseApp.initializeApp(app)
        stopKoin() // the global context another test's app may have left
        startKoin {
            androidContext(app)
            modules(module { single { ResourceProvider(get()) } })
        }
        server.start()
        // Retrofit points at the mock server's root, so each service call lands on the next
        // enqueued response.
        val retrofit = NetworkLayerFactory.makeRetrofit(server.url("/").toString(), OkHttpClient())
        // The test keeps its own FoodakService so it can hand service.logout to safeApiCall; the
        // repository is given the same object.
        service = retrofit.create(FoodakService::class.java)
        database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        // The second argument is a service factory over the same Retrofit, so every call the
        // repository makes also reaches the mock server.
        repository = RepositoryImpl(service, NetworkLayerFactory.makeServiceFactory(retrofit), database)
    }

    @After
    fun tearDown() {
        // Shut down first so no response stays queued, then the database is closed and the global
        // Koin context stopped.
        server.shutdown()
        database.close()
        stopKoin()
    }

    /** Calls logout through safeApiCall and returns what onError was given (null if not called). */
    private fun failureMessage(): String? = runBlocking {
        var message: String? = null
        // The request sent does not matter here; the enqueued response alone decides which path
        // safeApiCall takes.
        val result = repository.safeApiCall({ service.logout(emptyMap()) }, { message = it.message })
        // When onError was called the result must also be null, so a failed call never hands back
        // a value as well.
        if (message != null) assertNull(result)
        message
    }

    @Test
    fun serverErrorsReachOnErrorAsText() {
        // A 401 in the JSON error envelope: the message is taken from error.details.
        server.enqueue(MockResponse().setResponseCode(401)
            .setBody("""{"status":"error","error":{"code":"401","details":"Wrong password"}}"""))
        assertEquals("Wrong password", failureMessage())

        // A 502 whose body is not JSON: the body text itself becomes the message.
        server.enqueue(MockResponse().setResponseCode(502).setBody("Bad gateway"))
        assertEquals("Bad gateway", failureMessage())

        // HTTP 200 with status error: the validation error text is shown even though the HTTP code
        // reports success.
        server.enqueue(MockResponse().setResponseCode(200)
            .setBody("""{"status":"error","validation_errors":["Phone number taken"]}"""))
        assertEquals("Phone number taken", failureMessage())

        // An empty validation_errors list falls through to error.details.
        server.enqueue(MockResponse().setResponseCode(200)
            .setBody("""{"status":"error","validation_errors":[],"error":{"code":"422","details":"Branch closed"}}"""))
        assertEquals("Branch closed", failureMessage())

        // A 204 carries no body and so no text; the general unknown-error string from the
        // resources is shown instead.
        server.enqueue(MockResponse().setResponseCode(204))
        assertEquals(app.getString(R.string.general_error_unknown), failureMessage())

        // A success body: onError is not called, so the helper returns null.
        server.enqueue(MockResponse().setResponseCode(200).setBody("""{"status":"success"}"""))
        assertNull(failureMessage())
    }

    @Test
    fun connectionFailureGivesNoConnectionText() {
        // The connection drops before any response, which is reported as the no-internet text
        // rather than as an HTTP error.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertEquals(app.getString(R.string.general_error_no_internet_connection), failureMessage())
    }
}
