/*
 * Room access to the cart table, where the current cart is the row with the highest id. get reads
 * it once, and getLiveData emits it again whenever the table changes. Both give null when the
 * table is empty.
 */
package com.midarex.foodak2020.repository.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.midarex.foodak2020.models.cart.Cart

@Dao
interface CartDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Cart)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(item: Cart)

    @Query("SELECT * FROM cart ORDER BY id DESC LIMIT 1")
    suspend fun get(): Cart?

    @Query("SELECT * FROM cart ORDER BY id DESC LIMIT 1")
    fun getLiveData(): LiveData<Cart?>

    @Query("DELETE FROM cart")
    suspend fun deleteAll()

}
