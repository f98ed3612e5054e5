/*
 * Reads and writes assignment entries and the users_assignments links that tie them to users, and
 * builds the filtered assignment lists that callers observe. Per-user results are produced in two
 * ways. The Kotlin default methods first load the user's links with getAllUserAssignments and then
 * filter a full result by membership. getAllUserAssignmentsFlow instead restricts to the user
 * inside its SQL. Both list queries drop assignments whose completion state is 'hidden' or
 * 'complete' and apply the same optional text filter. Room re-runs the Flow queries when the
 * tables they read change.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentEntryEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentListItemDetails
import com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView
import com.landeto.readerShellApp.avalon.data.database.relationships.UserIdAssignmentCrossRef
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Defines the data access methods for the [assignments][AssignmentEntryEntity] table, which stores
 * instances of an assignment, and the assignment entries that have been assigned to various users.
 */
@Dao
interface AssignmentEntryDao {
    /**
     * Returns all the assignments assigned to the provided [userId]
     */
    suspend fun getAllAssignmentEntryForUser(userId: String): List<AssignmentEntryEntity> {
        // Collects the assignment entry of each of the user's links. The contains check below
        // relies on AssignmentEntryEntity's equals to match these against the table rows.
        val userEntries = getAllUserAssignments(userId).map { it.assignment.assignmentEntry }

        // Loads the whole assignments table and keeps only entries found in userEntries. The
        // result follows table order, not the assignmentId DESC order of the links. A user with no
        // links gets an empty list.
        return getAllAssignmentEntry()
            .filter { userEntries.contains(it) }
    }

    /**
     * Returns every stored assignment entry for every user.
     */
    @Query("SELECT * FROM assignments")
    suspend fun getAllAssignmentEntry(): List<AssignmentEntryEntity>

    /**
     * Upsert inserts a new row or updates the existing row that has the same primary key.
     */
    @Upsert
    suspend fun insert(assignmentEntry: AssignmentEntryEntity)

    @Upsert
    suspend fun insert(assignmentEntries: List<AssignmentEntryEntity>)

    @Delete
    suspend fun delete(assignmentEntry: AssignmentEntryEntity)

    /**
     * Links one user to one assignment. Upserting a link that already exists updates that row
     * instead of failing.
     */
    @Upsert
    suspend fun insertUserAssignmentCrossRef(userIdAssignmentCrossRef: UserIdAssignmentCrossRef)

    @Upsert
    suspend fun insertUserAssignmentCrossRefs(userIdAssignmentCrossRef: List<UserIdAssignmentCrossRef>)

    /**
     * Returns the user's rows ordered by assignmentId descending. An unknown userId gives an empty
     * list.
     */
    @Query(
        """
        SELECT *
        FROM users_assignments
        where userId = :userId
        ORDER BY assignmentId DESC
        """
    )
    suspend fun getAllUserAssignments(userId: String): List<UserAssignmentView>

    /**
     * Subquery d returns assignments for all users. It inner-joins assignmentInfo and
     * assignmentPublish, so an assignment missing either row is left out. It then groups by
     * assignment, averaging assessment item scores. It also turns completionDate into Unix seconds
     * by dropping its final character before STRFTIME('%s') parses it. An empty assignmentFilter
     * keeps every row. Otherwise, Interaction assets match on a substring of assetTypeSubtype and
     * all other rows match on a substring of d.title. For example, the filter "abc" keeps the
     * title "xabcy". The outer GROUP BY keeps one row per assignment even when several users are
     * linked to it.
     */
    @Transaction
    @Query(
        """
            SELECT *
            FROM users_assignments
            JOIN (SELECT AVG(score) averageScore, cast(STRFTIME('%s', SUBSTR(completionDate, 1, length(completionDate)-1)) AS INTEGER) as contentTimeCompletedSeconds, assignmentPublish.publishDate as assignmentPublishTime, assignments.assignmentEntryId, systemProvider, assignmentCompletionState, title, dueDate, assetId, assignmentTitleView 
            FROM assignments
            JOIN users_assignments ON assignments.assignmentEntryId = users_assignments.assignmentId
            JOIN assignmentInfo ON assignments.assignmentEntryId = assignmentInfo.assignmentEntryId
            JOIN assignmentPublish ON assignments.assignmentEntryId = assignmentPublish.assignmentId
            LEFT JOIN assignmentLearningObjectivesCrossRef ON assignments.assignmentEntryId = assignmentLearningObjectivesCrossRef.assignmentId 
            LEFT JOIN assignmentLearningObjectives ON assignmentLearningObjectivesCrossRef.objectiveId = assignmentLearningObjectives.learningObjectiveId 
            LEFT JOIN assets ON assignmentLearningObjectives.learningObjectiveId = assets.assetLearningObjectiveId
            LEFT JOIN assignmentPublish linkedPublish ON assignmentInfo.assignmentEntryId = linkedPublish.assignmentId
            LEFT JOIN (SELECT * FROM content ORDER BY contentTimeCompleted DESC) contentView ON assignmentInfo.assignmentEntryId = contentView.assignmentId
            LEFT JOIN assignmentAssessmentItems ON contentView.contentId = assignmentAssessmentItems.interactionContentId AND title = interactionTitle
            LEFT JOIN (SELECT * FROM assignmentLearningObjectivesCrossRefLinks GROUP BY objectiveId) LinkedLO ON assignmentLearningObjectives.learningObjectiveId = LinkedLO.objectiveId
            LEFT JOIN (SELECT * FROM assignmentAssessmentItemsCrossRefLinks GROUP BY assessmentItemId) LinkedAI ON assignmentAssessmentItems.assessmentItemId = LinkedAI.assessmentItemId
            WHERE assignmentCompletionState NOT in ('hidden', 'complete')
            GROUP BY users_assignments.assignmentId 
    ) d ON d.assignmentEntryId = users_assignments.assignmentId
    LEFT JOIN assets s ON d.assetId = s.assetId
    LEFT JOIN assignmentLearningObjectives p ON d.assignmentEntryId = p.assignmentEntryId
    WHERE assignmentCompletionState not in('complete', 'hidden')
                AND (CASE WHEN LENGTH(:assignmentFilter) = 0 THEN 1 ELSE (CASE WHEN assetType = 'Interaction' THEN assetTypeSubtype LIKE  '%' || :assignmentFilter || '%' ELSE  d.title LIKE '%' || :assignmentFilter|| '%' END) END)
    GROUP BY d.assignmentEntryId
    ORDER BY assignmentTitleView ASC, d.assignmentEntryId
    """,
    )
    /**
     * Calling this directly returns matching assignments for every user. The default empty filter
     * applies no text matching.
     */
    abstract fun getAssignmentListFlow(assignmentFilter: String = ""): Flow<List<AssignmentListItemDetails>>

    /**
     * userEntries is read once, when this method is called. Links inserted afterwards are not
     * reflected in later emissions until the method is called again.
     */
    suspend fun getAssignmentListFlow(assignmentFilter: String = "", userId: String): Flow<List<AssignmentListItemDetails>> {
        val userEntries = getAllUserAssignments(userId).map { it.assignment.assignmentEntry }

        // Each emission keeps only the items whose assignmentEntry is among the user's links, in
        // the order the SQL produced.
        return getAssignmentListFlow(assignmentFilter).map { allAssignments ->
            allAssignments.filter { assignments ->
                userEntries.contains(assignments.assignmentEntry)
            }
        }
    }

    /**
     * Applies the same filter and the same excluded states as getAssignmentListFlow, to the
     * assignments of userId. assignedUserIds only lists users that also have a row in
     * tt_teleportreaderuser.
     */
    @Transaction
    @Query(
        """
            SELECT *,
            JSON_GROUP_ARRAY(AssignedAssignmentEntries.userId) as assignedUserIds
            FROM
                (SELECT d.title,
                    d.dueDate,
                    d.systemProvider,
                    d.assignmentEntryId AS assignmentId,
                    d.assignmentCompletionState,
                    d.assignmentTitleView
                FROM
                    (SELECT assignments.assignmentEntryId,
                        title,
                        dueDate,
                        assetId,
                        systemProvider,
                        assignmentCompletionState,
                        assignmentTitleView, publishId
                    FROM assignments
                    LEFT JOIN assets
                        ON assignments.assignmentEntryId = assets.assignmentId
                    LEFT JOIN assignmentInfo ON assignments.assignmentEntryId = assignmentinfo.assignmentEntryId
                    WHERE assignmentCompletionState not in('complete', 'hidden')
                        AND assignments.assignmentEntryId IN (SELECT assignmentId FROM users_assignments WHERE userId = :userId)
                        AND (CASE WHEN LENGTH(:assignmentFilter) = 0 THEN 1 ELSE (CASE WHEN assetType = 'Interaction' THEN assetTypeSubtype LIKE  '%' || :assignmentFilter || '%' ELSE title LIKE '%' || :assignmentFilter|| '%' END) END)
                    ORDER BY assignments.assignmentEntryId) d
                GROUP BY d.assignmentEntryId
                ORDER BY assignmentTitleView, d.assignmentEntryId) s
                LEFT JOIN
                    (SELECT users_assignments.assignmentId,
                        users_assignments.userId,
                        userName
                    FROM users_assignments
                    INNER JOIN tt_teleportreaderuser
                        ON users_assignments.userId = tt_teleportreaderuser.userId) AssignedAssignmentEntries
                    ON s.assignmentId = AssignedAssignmentEntries.assignmentId
                GROUP BY s.assignmentId
    """,
    )
    /**
     * The user restriction is applied in SQL. JSON_GROUP_ARRAY returns the linked userIds as JSON
     * array text. Because of the LEFT JOIN, an assignment with no matching user rows gets
     * '[null]'. assignmentInfo is LEFT JOINed, but the NOT IN test on a missing completion state
     * is NULL, so assignments without an info row are still excluded.
     */
    abstract fun getAllUserAssignmentsFlow(assignmentFilter: String = "", userId: String): Flow<List<UserAssignmentView>?>
}
