/*
 * Presents a flow of user assignment view lists as a flow of assignment entry list items,
 * converting on each collection.
 */
package com.landeto.readerShellApp.avalon.data.repository

import assignmentlist.AssignmentEntryListItem
import com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AssignmentEntryFlow(
    private val source: Flow<List<UserAssignmentView>>
) : Flow<List<AssignmentEntryListItem>> {

    override suspend fun collect(collector: FlowCollector<List<AssignmentEntryListItem>>) {
        // Nothing runs until collect is called, and each collection subscribes to the source again
        // through a fresh converting collector.
        source.collect(AssignmentEntryCollector(collector))
    }
}
