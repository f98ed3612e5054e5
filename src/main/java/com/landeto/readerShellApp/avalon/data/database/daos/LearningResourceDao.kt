/*
 * Room access to learning resources and their two link tables: one linking resources to content,
 * one linking them to publishes. Every insert replaces a row whose key is already stored instead
 * of failing. Resources and links are written by separate calls, so a caller saving both makes one
 * call per table. The two counts each join the resource table to one link table. The deletes
 * remove either a resource row or link rows, never both at once.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningResourceEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningResourceCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourcePublishCrossRef

@Dao
interface LearningResourceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(learningResources: List<AssignmentLearningResourceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(learningResource: AssignmentLearningResourceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAssignmentLearningResourceCrossRef(contentLearningResourceCrossRef: List<ContentLearningResourceCrossRef>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLearningResourcePublishCrossRef(learningResourcePublishCrossRef: List<LearningResourcePublishCrossRef>)

    /**
     * LIMIT 1 makes the query return at most one row, even if several rows match.
     */
    @Query("SELECT * FROM assignment_learning_resources WHERE learningResourceId == :learningResourceId LIMIT 1")
    suspend fun getLearningResource(learningResourceId: String): AssignmentLearningResourceEntity

    /**
     * Counts joined rows, not distinct resources. A resource with two publish links for the same
     * publish ID therefore adds 2, and a resource with no publish link adds nothing.
     */
    @Query("SELECT count(learningResourceId) FROM assignment_learning_resources INNER JOIN learning_resource_publish_cross_ref using(learningResourceId) WHERE publishID == :forPublishId")
    suspend fun getLearningResourceCount(forPublishId: String): Int

    /**
     * Counts joined rows whose `learningResourceId` matches the argument. The inner join means resources without a
     * cross-ref row are not counted.
     */
    @Query("SELECT count(learningResourceId) FROM assignment_learning_resources INNER JOIN content_learning_resource_cross_ref using(learningResourceId) WHERE learningResourceId == :forLearningResourceId")
    suspend fun getAssignmentCount(forLearningResourceId: String): Int

    /**
     * Room matches the row to delete by the entity's primary key. Link rows that point to the
     * resource are left in place.
     */
    @Delete
    suspend fun delete(learningResourceEntity: AssignmentLearningResourceEntity)

    /**
     * Compares the value with the link table's `id` column, so every link row with that id is
     * removed.
     */
    @Query("DELETE FROM content_learning_resource_cross_ref WHERE id = :withContentId")
    suspend fun deleteContentLearningResourceCrossRef(withContentId: String)

    /**
     * Removes all publish links of one resource and leaves the resource row itself in place.
     */
    @Query("DELETE FROM learning_resource_publish_cross_ref WHERE learningResourceId = :withLearningResourceId")
    suspend fun deleteLearningResourcePublishCrossRef(withLearningResourceId: String)
}
