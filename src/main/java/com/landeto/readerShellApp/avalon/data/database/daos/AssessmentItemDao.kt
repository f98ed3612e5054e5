/*
 * Room data access for assessment items. It has single and batch inserts that overwrite any row
 * with the same key, a lookup by assessmentItemId and a delete of one entity.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity

@Dao
interface AssessmentItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(assessmentItem: AssessmentItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(assessmentItems: List<AssessmentItemEntity>)

    /**
     * With LIMIT 1 and a nullable return type, the caller gets null when no row has withId.
     */
    @Query("SELECT * FROM assessmentItems WHERE assessmentItemId =:withId LIMIT 1")
    suspend fun getAssessmentItem(withId: String): AssessmentItemEntity?

    @Delete
    suspend fun delete(assessmentItem: AssessmentItemEntity)
}
