/*
 * Turns an assignment download process's client callbacks into a StateFlow of DownloadProgress
 * that observers can collect. The companion factory keys each request by the step's content id and
 * registers it as the process's client, so the process's callbacks reach it. The error and finish
 * callbacks both notify the optional finished listener before they update the status. A finish
 * that follows an error keeps the error as the status.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import kotlin.properties.Delegates
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class DownloadRequest(
    val id: String,
    val data: AssignmentDownloadStepData,
    val downloadProcess: AssignmentDownloadProcess,
) : AssignmentDownloadProcess.Client {
    private val _status = MutableStateFlow<DownloadProgress>(DownloadProgress.NotStarted)

    // Publishes progress only once it has moved past the threshold, or when the clamped step reaches 1.0
    private var progress: Double by Delegates.observable(0.0) { _, old, new ->
        val newThreshold = old + PROGRESS_THRESHOLD
        val newValue = newThreshold.coerceIn(0.0..1.0)
        // Old is the last stored value, not the last published one. Going from 0.2 to 0.35
        // publishes because 0.3 < 0.35, and 0.2 to 0.25 does not. Once old reaches 0.9, the
        // clamped threshold is 1.0, so every update publishes.
        if (newValue < new || newValue == 1.0) _status.value = DownloadProgress.OnProgress(new)
    }

    var downloadRequestFinishedListener: DownloadRequestFinishedListener? = null
    val status: StateFlow<DownloadProgress>
        get() = _status

    fun cancelDownload() {
        downloadProcess.onCancel()
    }

    override fun onStepStart() = Unit

    override fun onError(error: AssignmentRetrievalError) {
        downloadRequestFinishedListener?.onComplete()
        _status.value = DownloadProgress.OnError(error)
    }

    override fun onFinished() {
        downloadRequestFinishedListener?.onComplete()
        // A failed step finishes the cancelled process too: the error it reported stays the status.
        if (_status.value !is DownloadProgress.OnError) _status.value = DownloadProgress.Completed(data)
    }

    override fun onProgress(progress: Double) {
        this.progress = progress
    }

    override fun onUpdateInterruption(resumeLoading: (decision: Boolean) -> Unit) {
        _status.value = DownloadProgress.OnInterruption(resumeLoading)
    }

    fun interface DownloadRequestFinishedListener {
        fun onComplete()
    }

    companion object {
        private const val PROGRESS_THRESHOLD = 0.1

        fun createDownloadRequest(
            stepData: AssignmentDownloadStepData,
            process: AssignmentDownloadProcess,
        ): DownloadRequest = DownloadRequest(id = stepData.contentId, data = stepData, downloadProcess = process).also {
            process.client = it
        }
    }
}
