package com.landeto.readerShellApp.avalon.assignment.cache

import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection

/**
 * Store of assignment data; the disk implementation returns an empty collection when nothing has
 * been saved.
 */
interface AssignmentCache {

    /**
     * Retrieves the assignments from the cache.
     * @return The assignments found within the cache.
     */
    fun retrieveAssignments(): AssignmentDataCollection

    /**
     * Saves the assignments to the cache.
     * @param assignmentDataCollection The collection of assignments to save
     */
    fun saveAssignments(assignmentDataCollection: AssignmentDataCollection)
}
