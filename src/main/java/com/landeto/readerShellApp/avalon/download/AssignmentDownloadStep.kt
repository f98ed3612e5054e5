package com.landeto.readerShellApp.avalon.download

import api.AssignmentClient
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class AssignmentDownloadStep(
    @JvmField protected val downloadProcess: AssignmentDownloadProcess,
    @JvmField protected val stepData: AssignmentDownloadStepData
) {

    init {
        BusProvider.register(this)
    }

    /**
     * stops the download
     */
    fun cancel() {
        onCancel()
    }

    abstract suspend fun download()

    protected open suspend fun finish() {
        // otherwise total progress will not be equal 1.0
        onProgress(1.0)
        downloadProcess.startNextStep()
    }

    /**
     * download should not be continued
     */
    protected fun onCancel() {
        downloadProcess.onCancel()
    }

    /**
     * For steps that end in a callback outside any coroutine (the Java steps, whose requests
     * answer on the main thread): the next step starts in a new coroutine.
     */
    protected fun onFinished() {
        callbackScope.launch {
            downloadProcess.startNextStep()
        }
    }

    protected fun onError(error: AssignmentRetrievalError) {
        // Cancelling first stops further steps and progress. The client therefore gets onFinished
        // before onError.
        downloadProcess.onCancel()
        downloadProcess.onError(error)
    }

    protected fun onInterruption(resumeLoading: (onlyDownload: Boolean) -> Unit) {
        downloadProcess.onInterruption(resumeLoading)
    }

    protected fun onProgress(progressByStep: Double) {
        // Progress is dropped once the process is cancelled.
        if (!downloadProcess.isCancelled) {
            downloadProcess.onProgress(progressByStep)
        }
    }

    protected fun onStart() {
        downloadProcess.onStepStart()
    }

    /**
     * Relative share of the total progress; 1.0 unless a step overrides it.
     */
    open fun stepWeight(): Double {
        return 1.0
    }

    companion object {

        /**
         * Shared by all steps of all processes outside debug mode.
         */
        private var assignmentClient = AssignmentClient()

        /** Where the steps that finish from a callback go on with the process. */
        private val callbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        // in debug mode a fresh client is created on every access
        @JvmStatic
        fun getAssignmentClient(): AssignmentClient {
            if(ReaderApplication.isDebugMode())
                assignmentClient = AssignmentClient()
            return assignmentClient
        }
    }
}
