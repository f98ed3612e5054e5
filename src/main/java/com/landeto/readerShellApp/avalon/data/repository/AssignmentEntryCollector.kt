/*
 * Converts each list of user assignment views into a list of assignment entry list items and
 * passes it to the wrapped collector.
 */
package com.landeto.readerShellApp.avalon.data.repository

import assignmentlist.AssignmentEntryListItem
import com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView
import kotlinx.coroutines.flow.FlowCollector

internal class AssignmentEntryCollector(
    private val downstream: FlowCollector<List<AssignmentEntryListItem>>
) : FlowCollector<List<UserAssignmentView>> {

    override suspend fun emit(value: List<UserAssignmentView>) {
        // One item per view, in the same order, for each incoming list; an empty list is passed on
        // empty.
        downstream.emit(value.map { it.assignment.toAssignmentEntryListItem() })
    }
}
