/*
 * Lets a coroutine wait on a callback-based completion state sync. Each single-status update is
 * saved through the repository's DAO in the repository scope, and onComplete resumes the waiting
 * continuation.
 */
package com.landeto.readerShellApp.avalon.data.repository

import completionsync.CompletionStateCallback
import assignmentlist.AssignmentEntryListItem
import state.AssignmentCompletionState
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.launch

internal class UpdateCompletionStatesCallback(
    private val continuation: Continuation<Unit>,
    private val repository: AssignmentRepositoryImpl
) : CompletionStateCallback {

    override fun updateSingleStatus(
        assignmentEntryListItem: AssignmentEntryListItem,
        completionState: AssignmentCompletionState
    ) {
        // Each write is launched rather than awaited, so onComplete can resume the caller before
        // all writes have finished.
        repository.repositoryScope.launch {
            repository.assignmentInfoDao.updateAssignmentCompletionState(assignmentEntryListItem.entry.id, completionState)
        }
    }

    /**
     * Resumes the suspended caller with Unit; this is the only place this class resumes that
     * continuation.
     */
    override fun onComplete() = continuation.resume(Unit)
}
