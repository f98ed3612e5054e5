package com.landeto.readerShellApp.avalon.download

import com.google.gson.annotations.SerializedName
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError

/**
 * Download step that fetches an assignment's smart package when it is missing locally or an update is forced.
 */
abstract class AssignmentContentDownloadStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, data) {

    protected open val shouldForceDownload = false

    override fun stepWeight(): Double = 2.0

    override suspend fun download() {
        onStart()
        if (stepData.isOnline()) {
            // When online, a fetch happens only if no package exists or an update is forced, and
            // never after cancellation.
            if (stepData.smartPackage == null || stepData.shouldForceUpdate()) {
                if (!isDownloadStoppedByUser()) {
                    fetchSmartPackage()
                }
            }
        } else {
            // When offline, a missing package is an error; an existing package is kept as it is.
            if (stepData.smartPackage == null) {
                val exception: AssignmentRetrievalError
                exception = AssignmentRetrievalError.createFromErrorType(
                    AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_OFFLINE
                )
                onError(exception)
                return
            }
        }

        // Runs on every path except after onError.
        finish()
    }

    private fun isDownloadStoppedByUser(): Boolean {
        return downloadProcess.isCancelled
    }

    /**
     * Fetches the smart package when it is missing locally or an update is forced.
     */
    protected abstract suspend fun fetchSmartPackage()

    /**
     * The one flag of a saved package file that AssignmentContentFileRetrievalStep reads: whether
     * the assignment has no book. The service writes it as "bookless".
     */
    class ContentIsBookless(
        @SerializedName(value = "bookless", alternate = ["isBookless"])
        val isBookless: Boolean = false
    )
}
