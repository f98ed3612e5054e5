/*
 * Room data access for per-assignment info rows, chiefly their completion state. It also holds
 * lookups on the content table that map between content ids and assignment ids.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity
import state.AssignmentCompletionState

@Dao
interface AssignmentInfoDao {
    @Upsert(entity = AssignmentInfoEntity::class)
    suspend fun insert(assignmentInfo: AssignmentInfoEntity)

    @Delete(entity = AssignmentInfoEntity::class)
    suspend fun deleteAssignmentInfo(assignmentInfoEntity: AssignmentInfoEntity)

    /**
     * Counts the content rows with withContentId. It reads the content table, not assignmentInfo.
     */
    @Query("SELECT COUNT(*) FROM content WHERE contentId =:withContentId")
    suspend fun getAssignmentCount(withContentId: String): Int

    /**
     * Changes only the completion state. When no info row has withAssignmentId, nothing is updated
     * and no error is raised.
     */
    @Query("UPDATE assignmentInfo SET assignmentCompletionState=:toCompletionState WHERE assignmentEntryId = :withAssignmentId")
    suspend fun updateAssignmentCompletionState(withAssignmentId: String, toCompletionState: AssignmentCompletionState)

    /**
     * Without ORDER BY, LIMIT 1 returns one of possibly several matching assignmentIds, in no
     * defined order. It returns null when there is no match.
     */
    @Query("SELECT assignmentId FROM content WHERE contentId =:withContentId LIMIT 1")
    suspend fun getAssignmentId(withContentId: String): String?

    @Query("SELECT contentId FROM content WHERE assignmentId =:withAssignmentId LIMIT 1")
    suspend fun getContentId(withAssignmentId: String): String?

    @Transaction
    @Query("SELECT * FROM assignmentInfo WHERE assignmentEntryId =:assignmentId LIMIT 1")
    suspend fun getAssignmentInfoByAssignmentEntryId(assignmentId: String): AssignmentInfoEntity?
}
