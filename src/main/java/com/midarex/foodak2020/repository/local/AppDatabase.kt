package com.midarex.foodak2020.repository.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation

/**
 * Changing any entity requires raising version, otherwise Room fails when opening the existing
 * database file.
 */
@Database(
    entities = [
        UserLocation::class,
        Address::class,
        User::class,
        CallHeaders::class,
        Cart::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room generates each DAO getter below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun userLocationDao(): UserLocationDao
    abstract fun addressDao(): AddressDao
    abstract fun userDao(): UserDao
    abstract fun callHeadersDao(): CallHeadersDao
    abstract fun cartDao(): CartDao
}
