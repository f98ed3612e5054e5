/*
 * Pairs a stored assignment entry with its optional info entity and converts the pair to and from
 * the AssignmentEntryListItem used in the assignment list. The completion state is held on the
 * info entity, so it survives the round trip only when info exists.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

import state.AssignmentCompletionState
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentEntryEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity
import assignmentlist.AssignmentEntryListItem

class AssignmentListItemDetails(
    val assignmentEntry: AssignmentEntryEntity,
    val assignmentInfo: AssignmentInfoEntity? = null
) {
    fun toAssignmentEntryListItem(): AssignmentEntryListItem {
        return AssignmentEntryListItem().apply {
            // The qualified receivers are required because AssignmentEntryListItem has its own
            // assignmentEntry and assignmentInfo properties, and they would shadow these.
            entry = this@AssignmentListItemDetails.assignmentEntry.toAssignmentEntry()
            assignmentInfo = this@AssignmentListItemDetails.assignmentInfo?.toAssignmentInfo()
            // Without an info entity, the list item gets UNDETERMINED instead of a stored state.
            assignmentCompletionState = this@AssignmentListItemDetails.assignmentInfo?.assignmentCompletionState ?: AssignmentCompletionState.UNDETERMINED
        }
    }

    companion object {
        fun fromAssignmentEntryListItem(assignmentEntryListItem: AssignmentEntryListItem): AssignmentListItemDetails {
            return AssignmentListItemDetails(
                assignmentEntry = AssignmentEntryEntity.fromAssignmentEntry(assignmentEntryListItem.entry),
                assignmentInfo = AssignmentInfoEntity.fromAssignmentInfo(
                    assignmentEntryListItem.assignmentInfo,
                    assignmentEntryListItem.entry.id
                )?.apply {
                    // Runs only when fromAssignmentInfo returns non-null; otherwise the item's
                    // completion state is dropped, and converting back gives UNDETERMINED.
                    assignmentCompletionState = assignmentEntryListItem.assignmentCompletionState
                }
            )
        }
    }
}
