package completionsync

import assignmentlist.AssignmentEntryListItem
import state.AssignmentCompletionState

/**
 * Receives the completion states worked out for a list of assignments: one call per assignment
 * whose state was read, then [onComplete] once all have been looked at.
 */
interface CompletionStateCallback {
    fun updateSingleStatus(
        assignmentEntryListItem: AssignmentEntryListItem,
        completionState: AssignmentCompletionState
    )

    fun onComplete()
}
