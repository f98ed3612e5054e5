/*
 * Fetches missing assignment info for the current user's stored assignments, returning one fetch
 * result for each assignment that lacks it.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity
import result.FetchResult

suspend fun AssignmentRepositoryImpl.fetchAllAssignmentInfoEntries(token: String):
        List<FetchResult<AssignmentInfoEntity>> {
    return this.assignmentEntryDao.getAllUserAssignments(this.userId).map {
        it.assignment
    }.filter {
        // Entries that already have info are skipped; if all of them have it, the result is empty.
        it.assignmentInfo == null
    }.map {
        val info = it.assignmentEntry.toAssignmentEntry()

        this.fetchAndUpdateAssignmentInfo(token, info)
    }
}
