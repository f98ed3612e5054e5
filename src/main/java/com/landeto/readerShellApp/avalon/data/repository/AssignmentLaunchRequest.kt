/*
 * Resolves an assignment's info from the list item or the info DAO, loads its stored content and
 * turns it into download step data for a standard internal launch. If any of these steps yields
 * null, onError gets a retrieval error built from the repository's deserialization error type.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import assignmentlist.AssignmentEntryListItem

internal class AssignmentLaunchRequest(
    private val assignment: AssignmentEntryListItem,
    private val repository: AssignmentRepositoryImpl,
    private val onError: (Throwable) -> Unit,
    private val onInterruption: suspend () -> Boolean,
    private val onComplete: () -> Unit
) {
    suspend fun launch() {
        // The DAO is queried only when the list item carries no info of its own.
        val assignmentInfo: AssignmentInfo? = assignment.assignmentInfo ?: run {
            repository.assignmentInfoDao.getAssignmentInfoByAssignmentEntryId(assignment.id)
                ?.toAssignmentInfo()
        }

        // Any null in this chain falls through to the error below; otherwise launch returns once
        // the internal request call returns, so no error is reported.
        assignmentInfo?.let { info ->
            repository.assignmentContentDao.getAssignmentContent(
                contentId = info.contentID.orEmpty(),
                assignmentId = assignment.id
            )?.toAssignmentDownloadStepData(
                assignmentInfo = info,
                assignmentEntry = assignment.entry
            )?.let { downloadStepData ->
                // Attempt Internal Launch
                repository.internalAssignmentRequest(
                    type = AssignmentDownloadProcess.Type.STANDARD_LAUNCH,
                    data = downloadStepData,
                    onError = onError,
                    onInterruption = onInterruption,
                    onComplete = onComplete,
                )

                // Success, Internal Launched
                return@launch
            }
        }

        // Failed to create assignment
        onError(
            AssignmentRetrievalError.createFromErrorType(
            repository.assignmentRetrievalDeserializationError
        )
        )
    }
}
