/*
 * Room data access for assignment content rows and their links to assets. Both inserts use IGNORE,
 * so a row whose key already exists is kept as stored rather than replaced. Content is read back
 * with its related children inside one transaction. Rows can be deleted one entity at a time or
 * all at once for an assignment.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentContentEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentContent
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentAssetsCrossRef

@Dao
interface AssignmentContentDao {
    /**
     * IGNORE skips the insert without error when the key already exists, so inserting again never
     * updates stored content.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(assignmentContent: AssignmentContentEntity)

    /**
     * Any cross-ref in the list whose key already exists is skipped. The remaining entries are
     * still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAssignmentAssetCrossRef(contentAssetsCrossRef: List<ContentAssetsCrossRef>)

    /**
     * Retrieves an [AssignmentContentEntity] and its children from the database.
     */
    @Transaction
    @Query("SELECT * FROM content WHERE contentId = :contentId AND assignmentId=:assignmentId")
    suspend fun getAssignmentContent(contentId: String, assignmentId: String): AssignmentContent?

    @Query("DELETE FROM contentAssetsCrossRef WHERE assetId in (SELECT assetId FROM assets WHERE contentId =:withContentId)")
    suspend fun deleteContentAssetCrossRef(withContentId: String)

    /**
     * Updates every content row with withContentId, whatever assignment it belongs to. A null
     * withPublishId writes NULL into publishId.
     */
    @Query("UPDATE content SET publishId=:withPublishId WHERE contentId = :withContentId")
    suspend fun updateContentWithPublish(withContentId: String, withPublishId: String?)

    /**
     * Deletes the given assignment content.
     */
    @Delete
    suspend fun delete(assignmentContentEntity: AssignmentContentEntity)

    /**
     * Deletes all content rows of the assignment in one statement. The entity-based delete above
     * removes only the single matching row.
     */
    @Query("DELETE FROM content WHERE assignmentId = :assignmentId")
    suspend fun delete(assignmentId: String)
}
