/*
 * Room access to user_location, read as one current location: the row with the highest id, or null
 * when there is none.
 */
package com.midarex.foodak2020.repository.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.midarex.foodak2020.models.user.UserLocation

@Dao
interface UserLocationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(headers: UserLocation)

    /**
     * An update whose key matches no row leaves the table unchanged. REPLACE only applies when the
     * update hits a constraint conflict.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(headers: UserLocation)

    @Query("SELECT * FROM user_location ORDER BY id DESC LIMIT 1")
    suspend fun get(): UserLocation?

    @Query("SELECT * FROM user_location ORDER BY id DESC LIMIT 1")
    fun getLiveData(): LiveData<UserLocation?>

    @Query("DELETE FROM user_location")
    suspend fun deleteAll()

}
