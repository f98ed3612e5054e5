/*
 * Stores an AssignmentInfo as a Room row keyed by assignmentEntryId, with its initial assessment
 * state flattened into the same table through the embedded InitialState. fromAssignmentInfo builds
 * the row from the network model, and toAssignmentInfo rebuilds that model, so the entry id and
 * completion state exist only on the row.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import state.AssignmentCompletionState

@Entity
data class AssignmentInfoEntity(
    var contentID: String,
    var assessmentStateContextID: String,
    var epubPublishID: String,
    var progressSyncURL: String,
    @Embedded
    var initialAssessmentState: InitialState?,
    @PrimaryKey
    var assignmentEntryId: String,
    var assignmentCompletionState: AssignmentCompletionState = AssignmentCompletionState.UNDETERMINED
) {

    fun toAssignmentInfo(): AssignmentInfo {
        return AssignmentInfo(
            contentID = contentID,
            assessmentStateContextID = assessmentStateContextID,
            epubPublishID = epubPublishID,
            progressSyncURL = progressSyncURL,
            initialAssessmentState = initialAssessmentState?.toInitialAssessmentState()
        )
    }

    companion object {
        fun fromAssignmentInfo(
            assignmentInfo: AssignmentInfo?,
            assignmentEntryId: String
        ): AssignmentInfoEntity? {
            assignmentInfo?.let {
                return AssignmentInfoEntity(
                    contentID = it.contentID ?: "",
                    assessmentStateContextID = it.assessmentStateContextID,
                    epubPublishID = it.epubPublishID,
                    progressSyncURL = it.progressSyncURL,
                    initialAssessmentState = InitialState.fromInitialAssessmentState(it.initialAssessmentState),
                    assignmentEntryId = assignmentEntryId,
                    assignmentCompletionState = AssignmentCompletionState.UNDETERMINED
                )
            }

            // Reached only when assignmentInfo is null, so a null input yields no entity.
            return null
        }
    }

}
