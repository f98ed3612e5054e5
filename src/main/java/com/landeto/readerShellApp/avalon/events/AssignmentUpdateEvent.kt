/*
 * Wraps one updated assignment entry; it does not extend AssignmentEvent and has no error.
 */
package com.landeto.readerShellApp.avalon.events

import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry

data class AssignmentUpdateEvent(val assignmentEntry: AssignmentEntry)
