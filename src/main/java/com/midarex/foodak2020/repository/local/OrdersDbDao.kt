package com.midarex.foodak2020.repository.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midarex.foodak2020.models.order.OrdersDb

@Dao
interface OrdersDbDao {
    /**
     * REPLACE overwrites a row whose key conflicts instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: OrdersDb)

    /**
     * Reads only the row with ID 0, so only that single record is used; null when there is none.
     */
    @Query("SELECT * FROM ORDERS_DATA WHERE ID = 0")
    suspend fun get(): OrdersDb?

    @Query("SELECT * FROM ORDERS_DATA WHERE ID = 0")
    fun getLiveData(): LiveData<OrdersDb>

    @Query("DELETE FROM ORDERS_DATA")
    suspend fun deleteAll()
}
