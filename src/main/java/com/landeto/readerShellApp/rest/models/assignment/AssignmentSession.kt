/*
 * Pairs a session ID with a flag marking the session bookless.
 */
package com.landeto.readerShellApp.rest.models.assignment

class AssignmentSession(
    val sessionID: String,
    val isBookless: Boolean
)
