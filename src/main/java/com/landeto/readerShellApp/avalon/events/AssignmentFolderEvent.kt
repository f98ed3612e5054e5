/*
 * Assignment event carrying an optional auth URL; omitting the error marks it successful.
 */
package com.landeto.readerShellApp.avalon.events

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError

class AssignmentFolderEvent(val authUrl: String?, error: AssignmentRetrievalError? = null) : AssignmentEvent(error)
