/*
 * Lists the states a download request publishes on its status flow: not started, progress,
 * interruption, completion and error.
 */
package com.landeto.readerShellApp.avalon.download

sealed class DownloadProgress {

    object NotStarted : DownloadProgress()
    data class OnProgress(val progress: Double) : DownloadProgress()
    data class OnInterruption(val resume: (proceed: Boolean) -> Unit) : DownloadProgress()
    data class Completed(val data: AssignmentDownloadStepData) : DownloadProgress()
    data class OnError(val error: Throwable) : DownloadProgress()
}
