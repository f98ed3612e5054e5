/*
 * Inserts a download row for an assignment's content, then consumes the download request's status
 * flow and mirrors each state into the download table and the callbacks. Completed content is
 * persisted unless the process is cancelled. Errors cancel the download, remove the row and may
 * retry with a forced update. Interruptions ask the caller whether to resume.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData
import com.landeto.readerShellApp.avalon.download.DownloadProgress
import com.landeto.readerShellApp.avalon.download.DownloadRequest
import kotlinx.coroutines.withContext

internal class AssignmentRequestCollector(
    private val data: AssignmentDownloadStepData,
    private val downloadRequest: DownloadRequest,
    private val repository: AssignmentRepositoryImpl,
    private val process: AssignmentDownloadProcess,
    private val onComplete: () -> Unit,
    private val type: AssignmentDownloadProcess.Type,
    private val onError: (Throwable) -> Unit,
    private val onInterruption: suspend () -> Boolean
) {
    suspend fun collect() {
        val contentId = data.contentId
        // The row is inserted only for a non-blank content id, but the progress and delete calls
        // below run either way.
        if (contentId.isNotBlank()) {
            DownloadEntity(
                contentId = contentId,
                assignmentId = data.assignmentId
            ).also {
                repository.downloadDao.insert(it)
            }
        }

        // collect suspends until the status flow completes, so collect() does not return while the
        // download is still emitting.
        downloadRequest.status.collect { status ->
            if (status == DownloadProgress.NotStarted) return@collect

            if (status is DownloadProgress.OnProgress) {
                val id = data.contentId ?: return@collect
                // The fraction is scaled to a truncated percentage, so 0.257 is stored as 25.
                val progress = (status.progress * 100).toInt()
                repository.downloadDao.updateProgresses(progress, id)
                return@collect
            }

            if (status is DownloadProgress.Completed) {
                val completedData = status.data

                // A cancelled process skips persistence but still reaches onComplete.
                if (!process.isCancelled) {
                    repository.persistAssignmentContentDownload(completedData)
                }

                onComplete()
                return@collect
            }

            if (status is DownloadProgress.OnError) {
                // This cleanup runs before the error is classified, so the row is removed even
                // when a retry follows.
                repository.assignmentDownloadManger.cancelDownload(data.contentId)
                repository.downloadDao.delete(data.assignmentId)
                when (val error = status.error) {
                    is AssignmentRetrievalError -> {
                        if (error.errorType == AssignmentRetrievalError.ErrorType.UPDATE_ASSIGNMENT) {
                            // The retry reuses this same data object and the same callbacks.
                            data.setForceUpdate(true)

                            // Retry the request with a forced update
                            repository.internalAssignmentRequest(
                                type = type,
                                data = data,
                                onError = onError,
                                onInterruption = onInterruption,
                                onComplete = onComplete
                            )
                        } else {
                            onError(status.error)
                        }
                    }
                    else -> {
                        onError(error)
                    }
                }
                // This runs after each error branch, including a retry, so onError and onComplete
                // can both fire.
                onComplete()
                return@collect
            }

            if (status is DownloadProgress.OnInterruption) {
                // A declined resume deletes the download row before the answer goes to
                // status.resume.
                withContext(repository.repositoryScope.coroutineContext) {
                    val shouldResume = onInterruption()
                    if (shouldResume.not()) {
                        repository.downloadDao.delete(data.assignmentId)
                    }
                    status.resume(shouldResume)
                }
            }
        }
    }
}
