/*
 * Room data access for saved addresses. Reads return rows newest id first, so getFirstAddress
 * gives the row with the highest id or null. Both inserts replace any existing row that shares a
 * primary key.
 */
package com.midarex.foodak2020.repository.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midarex.foodak2020.models.address.Address

@Dao
interface AddressDao {

    @Query("SELECT * FROM address ORDER BY id DESC")
    suspend fun getAll(): List<Address>

    @Query("SELECT * FROM address ORDER BY id DESC LIMIT 1")
    suspend fun getFirstAddress(): Address?

    @Query("SELECT * FROM address ORDER BY id DESC")
    fun getAllLiveData(): LiveData<List<Address?>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM address WHERE id=:id")
    suspend fun get(id: Long): Address?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cards: List<Address>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(card: Address)

    @Query("DELETE FROM address WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM address")
    suspend fun deleteAll()

}
