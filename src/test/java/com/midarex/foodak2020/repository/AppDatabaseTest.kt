/*
 * Checks that each DAO of AppDatabase stores an entity and gives it back with its fields intact,
 * including nested objects, enums and a Joda DateTime. Every test writes through a DAO's insert
 * and reads back through its get or getAll, inside runBlocking so the calls can be made from the
 * test thread. JUnit makes a new instance of the class for each test method, so each test gets its
 * own empty in-memory database, closed again after it.
 */
package com.midarex.foodak2020.repository

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.address.Zone
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.cart.CartOrder
import com.midarex.foodak2020.models.cart.CartOrderType
import com.midarex.foodak2020.models.cart.PaymentMethod
import com.midarex.foodak2020.models.user.SocialMediaType
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.models.voucher.Voucher
import com.midarex.foodak2020.repository.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * One write-and-read round trip through AppDatabase for each DAO.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    private val database = Room.inMemoryDatabaseBuilder(
        RuntimeEnvironment.getApplication(), AppDatabase::class.java
    ).build()

    /**
     * Closing here is enough, since the next test builds a new database with its new instance.
     */
    @After
    fun tearDown() = database.close()

    @Test
    fun userRoundTrip() = runBlocking {
        // get() takes no key, so with only this one row in the table it has to return user 7;
        // reading back GOOGLE shows the enum is converted to and from its stored form.
        database.userDao().insert(User(7, "Sara", "+97455501234", guest = false, socialMediaType = SocialMediaType.GOOGLE))
        val user = database.userDao().get()!!
        assertEquals(7L, user.id)
        assertEquals("+97455501234", user.phoneNumber)
        assertEquals(SocialMediaType.GOOGLE, user.socialMediaType)
    }

    @Test
    fun callHeadersRoundTrip() = runBlocking {
        // The whole CallHeaders is compared through its equals, so any field lost in the table
        // would make the two differ.
        database.callHeadersDao().insert(CallHeaders(deviceId = "device-1", auth = "Bearer abc", firebaseToken = "push-1"))
        assertEquals(CallHeaders(deviceId = "device-1", auth = "Bearer abc", firebaseToken = "push-1"), database.callHeadersDao().get())
    }

    @Test
    fun addressesRoundTripNewestFirst() = runBlocking {
        // Address 1 nests a Zone and address 2 has none; they go in with id 1 first.
        database.addressDao().insert(listOf(Address(1, Zone(3, "Doha"), "Home"), Address(2, nickname = "Work")))
        val addresses = database.addressDao().getAll()
        // getAll gives id 2 before id 1, the reverse of the insert order.
        assertEquals(listOf(2L, 1L), addresses.map { it.id })
        // Address 1, now at index 1, keeps its nested zone name.
        assertEquals("Doha", addresses[1].zone?.zoneName)
    }

    @Test
    fun userLocationRoundTrip() = runBlocking {
        // The location's own deviceLat (25.3) and its nested address's lat (25.2) differ, so the
        // checks below show each is stored in its own place.
        database.userLocationDao().insert(UserLocation(0, "Home", deviceLat = 25.3, address = Address(4, nickname = "Home", lat = 25.2)))
        val location = database.userLocationDao().get()!!
        // A delta of 0.0 asks for the exact double back.
        assertEquals(25.3, location.deviceLat!!, 0.0)
        assertEquals(4L, location.address?.id)
        assertEquals(25.2, location.address?.lat!!, 0.0)
    }

    @Test
    fun cartRoundTrip() = runBlocking {
        // Compared below by millis, which checks the instant without needing the zone or
        // chronology of the DateTime to come back equal.
        val scheduled = DateTime(2024, 5, 1, 18, 30)
        // PaymentMethod.values().first() takes whichever constant the enum declares first, so the
        // test needs no particular one.
        database.cartDao().insert(Cart(1, CartOrder(brand = 5, branch = 6, type = CartOrderType.DELIVERY,
            paymentMethodType = PaymentMethod.values().first(), scheduledAt = scheduled), Voucher(id = 9)))
        val cart = database.cartDao().get()!!
        assertEquals(6L, cart.cartOrder?.branch)
        assertEquals(CartOrderType.DELIVERY, cart.cartOrder?.type)
        assertEquals(scheduled.millis, cart.cartOrder?.scheduledAt?.millis)
        assertEquals(9L, cart.voucher?.id)
        // cashback was never set, so it comes back null.
        assertNull(cart.cashback)
    }
}
