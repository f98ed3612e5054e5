package com.landeto.readerShellApp.avalon.download

import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import actions.AvalonAction
import utils.AppInitializer
import initializer.AvalonException
import assessment.AssessmentException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [AssignmentDownloadStep] that triggers the AvalonCore initialization and reads the progress of the associated assignment.
 */

class CheckAssignmentCompletionStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) :
    AssignmentDownloadStep(process, data) {

    /**
     * Needs the core data and launcher params set by BookChunksDownloadStep. The core is set up
     * before any call to AvalonCore.instance().
     */
    override suspend fun download() {
        withContext(Dispatchers.Default) {
            onStart()
            AvalonCore.setup(stepData.avalonCoreData())
            AvalonCore.instance().setLauncherParams(stepData.avalonLauncherParams())
            // The publish is loaded only when the integration has one.
            if(stepData.avalonLauncherParams().avalonIntegration().hasPublish){
                AvalonCore.instance().loadPublish()
            }

            AvalonCore.instance().setAssignmentMode(stepData.avalonLauncherParams().avalonIntegration().assignmentMode)

            val config = AppInitializer.InitializationData.builder()
                .progressSyncUrl(stepData.assignmentInfo().progressSyncURL)
                .sessionId(sessionId = stepData.sessionId())
                .synchronizationId(stepData.assignmentInfo()?.initialAssessmentState?.synchronizationId)
                .persistenceDirectory(stepData.assignmentInfo().getPersistenceDirectory(stepData.context())?.absolutePath)
                .isOnline(isOnline = stepData.isOnline())
                .assignmentType(assignmentType = stepData.avalonLauncherParams().avalonIntegration().assignmentType)
                .build()

            // Suspends until initialize invokes the completion action. finish() runs after that,
            // even if reading the progress reported an error.
            try {
                awaitAction { AvalonCore.instance().initialize(initData = config, completion = it) }
                finish()
            } catch (appInitError : AvalonException){
                // The error type depends on whether the step is online.
                if(stepData.isOnline()){
                    var error =
                        AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE)
                    onError(error)

                }else {
                    var error =
                        AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_OFFLINE)
                    onError(error)
                }
            }



        }
    }
    /**
     * Turns the completion callback into a suspension. The coroutine stays suspended until
     * performAction runs. A second call would resume it twice, and suspendCoroutine throws on
     * that.
     */
    private suspend fun awaitAction(block: (AvalonAction) -> Unit) = suspendCoroutine { cont ->
        block.invoke(object: AvalonAction {
            override fun performAction() {
                try {
                    val d =AvalonCore.instance().assessmentState().progress()
                    stepData.setAssignmentProgress(d)
                }catch (e: AssessmentException){
                    var error =
                        AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE)
                    onError(error)
                    e.printStackTrace()
                    Log.e(javaClass.simpleName, "Error in download", e)

                }
                // Outside the try, so the caller resumes even when reading the progress failed
                // with AssessmentException.
                cont.resume(Unit)
            }
        })
    }
}
