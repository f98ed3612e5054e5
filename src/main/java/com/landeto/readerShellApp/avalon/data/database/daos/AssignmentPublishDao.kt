/*
 * Room data access for assignment publish records, with replacing inserts, a lookup by id and a
 * single delete.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity

@Dao
interface AssignmentPublishDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(assignmentPublish: AssignmentPublishEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(assignmentPublishes: List<AssignmentPublishEntity>)

    /**
     * Looks up by the id column, not by assignmentId, and returns null when no row has withId.
     */
    @Query("SELECT * FROM assignmentPublish WHERE id =:withId LIMIT 1")
    suspend fun getPublish(withId: String): AssignmentPublishEntity?

    @Delete
    suspend fun delete(assignmentPublish: AssignmentPublishEntity)
}
