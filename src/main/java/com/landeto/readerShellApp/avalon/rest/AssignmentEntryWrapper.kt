package com.landeto.readerShellApp.avalon.rest

import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

/**
 * Holds an assignment entry together with its optional assignment info.
 */
data class AssignmentEntryWrapper(
    val assignmentEntry: AssignmentEntry,
    val assignmentInfo: AssignmentInfo?
)
