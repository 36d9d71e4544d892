/*
 * Declares the Room database with five entity tables and gives one DAO accessor per table; Room
 * generates the concrete class. The converters listed below let entity fields of types Room cannot
 * store directly be written to columns.
 */
package com.midarex.foodak2020.repository.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.midarex.foodak2020.models.base.DateTypeConverter
import com.midarex.foodak2020.models.cart.CashbackConverter
import com.midarex.foodak2020.models.cart.OrderItemConverter
import com.midarex.foodak2020.models.cart.OrderTypeConverter
import com.midarex.foodak2020.models.cart.PaymentMethodConverter
import com.midarex.foodak2020.models.cart.VoucherConverter
import com.midarex.foodak2020.models.user.SocialMediaTypeConverter
import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.models.base.CallHeaders
import com.midarex.foodak2020.models.cart.Cart
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation

/**
 * Because exportSchema is false, no schema file is written. Any change to a listed entity's schema
 * requires raising version, which is currently 1.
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
 * Converters declared at database level apply to every entity and DAO in this database.
 */
@TypeConverters(
    VoucherConverter::class,
    CashbackConverter::class,
    OrderTypeConverter::class,
    PaymentMethodConverter::class,
    DateTypeConverter::class,
    OrderItemConverter::class,
    SocialMediaTypeConverter::class
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userLocationDao(): UserLocationDao
    abstract fun addressDao(): AddressDao
    abstract fun userDao(): UserDao
    abstract fun callHeadersDao(): CallHeadersDao
    abstract fun cartDao(): CartDao
}
