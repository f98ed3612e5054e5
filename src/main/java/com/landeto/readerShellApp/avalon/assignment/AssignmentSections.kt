package com.landeto.readerShellApp.avalon.assignment

import assignmentlist.AssignmentEntryListItem
import state.AssignmentCompletionState

/**
 * The two sections of the assignment list, in the order of [items]: To Do holds the assignments
 * still to be done (not complete and not past their due date), All holds every assignment. Hidden
 * assignments are in neither.
 */
class AssignmentSections(items: List<AssignmentEntryListItem>) {

    val allItems: List<AssignmentEntryListItem> =
        items.filter { it.assignmentCompletionState != AssignmentCompletionState.hidden }

    val todoItems: List<AssignmentEntryListItem> = allItems.filter { item ->
        item.assignmentCompletionState != AssignmentCompletionState.complete &&
            item.assignmentCompletionState != AssignmentCompletionState.pastDue &&
            item.entry.isCurrent()
    }
}
