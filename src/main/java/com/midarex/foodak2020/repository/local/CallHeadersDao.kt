/*
 * Room access to stored call headers, read as one current value. get returns the row with the
 * highest id or null, and deleteAll clears every row.
 */
package com.midarex.foodak2020.repository.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.midarex.foodak2020.models.base.CallHeaders

@Dao
interface CallHeadersDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(headers: CallHeaders)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(headers: CallHeaders)

    @Query("SELECT * FROM CallHeaders ORDER BY id DESC LIMIT 1")
    suspend fun get(): CallHeaders?

    @Query("DELETE FROM CallHeaders")
    suspend fun deleteAll()

}
