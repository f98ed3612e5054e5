/*
 * Base for assignment results: success means only that no error was supplied.
 */
package com.landeto.readerShellApp.avalon.events

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError

abstract class AssignmentEvent(val error: AssignmentRetrievalError?) {

    fun didSucceed(): Boolean = error == null

    interface Listener {
        fun onAssignmentEventReceived(event: AssignmentEvent)
    }
}
