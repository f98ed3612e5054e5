/*
 * Room data access for learning objectives and their links to content and assessment items.
 * Objective ids are Int in the link queries, while assessment item ids are String. Counts and
 * deletes act on the link tables assignmentLearningObjectivesCrossRefLinks and
 * assignmentAssessmentItemsCrossRefLinks, looking up rows by objective, assessment item or
 * content. None of the link deletes remove objective or assessment item rows themselves.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningObjectiveEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningObjectiveCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveAssessmentItemCrossRef

@Dao
interface LearningObjectiveDao {
    /**
     * REPLACE overwrites any stored objective that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(learningObjective: AssignmentLearningObjectiveEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(learningObjectives: List<AssignmentLearningObjectiveEntity>)

    /**
     * REPLACE means a link whose key already exists is replaced rather than duplicated or
     * rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAssignmentLearningObjectiveCrossRef(contentLearningObjectiveCrossRef: List<ContentLearningObjectiveCrossRef>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLearningObjectiveAssessmentItemCrossRef(learningObjectiveAssessmentItemCrossRef: List<LearningObjectiveAssessmentItemCrossRef>)

    /**
     * Returns null when no objective has learningObjectiveId.
     */
    @Query("SELECT * FROM assignmentLearningObjectives WHERE learningObjectiveId =:learningObjectiveId")
    suspend fun getLearningObjective(learningObjectiveId: String): AssignmentLearningObjectiveEntity?

    @Query("SELECT COUNT(*) FROM assignmentLearningObjectivesCrossRefLinks WHERE objectiveId =:forLearningObjectiveId")
    suspend fun getAssignmentCount(forLearningObjectiveId: Int): Int

    /**
     * Counts the objective links that still point at this assessment item. Zero means no objective
     * references it.
     */
    @Query("SELECT COUNT(*) FROM assignmentAssessmentItemsCrossRefLinks WHERE assessmentItemId =:forAssessmentItemId")
    suspend fun getLearningObjectiveCount(forAssessmentItemId: String): Int

    /**
     * Removes only the objective row. Its link rows are cleared by the two delete queries below.
     */
    @Delete
    suspend fun delete(learningObjective: AssignmentLearningObjectiveEntity)

    /**
     * Removes every assessment item link of one objective. The assessment item rows stay in place.
     */
    @Query("DELETE FROM assignmentAssessmentItemsCrossRefLinks WHERE objectiveId =:withLearningObjectiveId")
    suspend fun deleteLearningObjectiveAssessmentItemCrossRef(withLearningObjectiveId: Int)

    /**
     * Finds the objectives whose interactionContentId is withContentId and removes their rows from
     * assignmentLearningObjectivesCrossRefLinks. The objective rows themselves are left in place.
     */
    @Query("DELETE FROM assignmentLearningObjectivesCrossRefLinks WHERE objectiveId in(SELECT learningObjectiveId FROM assignmentLearningObjectives WHERE interactionContentId =:withContentId)")
    suspend fun deleteContentLearningObjectiveCrossRef(withContentId: String)
}
