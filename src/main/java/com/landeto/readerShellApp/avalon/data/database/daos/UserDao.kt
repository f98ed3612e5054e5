/*
 * Room access to user_table. Inserts overwrite a row with the same primary key, getUsers returns
 * every stored row, and delete removes the row that matches the given entity's key.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.UserEntity

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userIds: List<UserEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userId: UserEntity)

    @Query("SELECT * FROM user_table")
    suspend fun getUsers(): List<UserEntity>

    @Delete
    suspend fun delete(user: UserEntity)
}
