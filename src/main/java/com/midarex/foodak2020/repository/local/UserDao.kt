/*
 * Room access to tblUser, whose current user is the row with the highest userId. Reads give null
 * on an empty table, and insert replaces a row with the same key.
 */
package com.midarex.foodak2020.repository.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midarex.foodak2020.models.user.User

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Query("SELECT * FROM tblUser ORDER BY userId DESC LIMIT 1")
    suspend fun get(): User?

    @Query("SELECT * FROM tblUser ORDER BY userId DESC LIMIT 1")
    fun getLiveData(): LiveData<User?>

    @Query("DELETE FROM tblUser")
    suspend fun deleteAll()

}
