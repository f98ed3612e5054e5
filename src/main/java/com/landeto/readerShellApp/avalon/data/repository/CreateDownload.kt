/*
 * Starts a download-only request for an assignment list item. It resolves the assignment info,
 * fetching it when absent, then builds step data from stored content or fresh with the chunks
 * cache path, and passes that to the internal request.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData
import assignmentlist.AssignmentEntryListItem
import result.FetchResult
import storage.StorageManager

suspend fun AssignmentRepositoryImpl.createDownload(
    assignment: AssignmentEntryListItem,
    token: String,
    onError: (Throwable) -> Unit,
    id: String
) {
    // Any failed, null-data or unrecognised fetch result calls onError with a deserialization
    // error and returns without starting a download.
    val assignmentInfo = assignment.assignmentInfo ?: (assignment.entry.let {
        when (
            val fetchAndUpdateAssignmentInfoResult = fetchAndUpdateAssignmentInfo(token, it)
        ) {
            is FetchResult.Failure -> {
                onError(
                    AssignmentRetrievalError.createFromErrorType(
                        assignmentRetrievalDeserializationError
                    )
                )
                return
            }

            is FetchResult.Success -> {
                // A success with null data yields null, which falls through to the error branch
                // below.
                fetchAndUpdateAssignmentInfoResult.data?.toAssignmentInfo()
            }

            else -> null
        }
    } ?: run {
        onError(
            AssignmentRetrievalError.createFromErrorType(
                assignmentRetrievalDeserializationError
            )
        )
        return
    })

    // When the content ID was already requested, a non-blank ID is stored with the given id as a
    // download entity, and the request still proceeds.
    if (assignmentDownloadManger.requestAlreadyAdded(assignmentInfo.contentID)) {
        assignmentInfo.contentID?.let { highlightID ->
            if (highlightID.isNotBlank()) {
                downloadDao.insert(
                    DownloadEntity(
                        highlightID,
                        id,
                    )
                )
            }
        }
    }

    // A null content ID is looked up as an empty string.
    val assignmentContent = assignmentContentDao.getAssignmentContent(
        assignmentInfo.contentID.orEmpty(),
        assignment.id
    )

    val assignmentDownloadStepData =
        assignmentContent?.toAssignmentDownloadStepData(assignmentInfo, assignment.entry)
            ?: run {
                AssignmentDownloadStepData(
                    assignment.entry,
                    assignmentInfo
                ).setChunkFilePath(StorageManager.getChunksCacheDir().absolutePath)
            }

    // Passes a condition lambda that always returns true.
    internalAssignmentRequest(
        AssignmentDownloadProcess.Type.DOWNLOAD_ONLY,
        assignmentDownloadStepData,
        onError,
        { true }
    )
}
