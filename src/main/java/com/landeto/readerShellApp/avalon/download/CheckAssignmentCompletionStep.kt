package com.landeto.readerShellApp.avalon.download

import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.common.generalInterfaces.Action
import com.landeto.smartfactory.scoring.SharedScoringEngine
import paths.StatePaths
import com.landeto.avalonSdk.assessmentState.AssessmentStateConfig
import com.landeto.avalonSdk.assessmentState.AssessmentStateException
import com.landeto.avalonSdk.assessmentState.Exceptions.StateManagerUnavailableException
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
            // The publish is loaded only when the contents have one: the reader gets the
            // session's user and serves the book's data sources.
            if(stepData.avalonLauncherParams().contents.hasPublish && stepData.avalonLauncherParams().book != null){
                AvalonCore.instance().setUpReader()
            }

            AvalonCore.instance().setAssignmentMode(stepData.avalonLauncherParams().contents.assignmentMode)

            // The session id is the assignment's token for the sync server; a refresh from the
            // server is asked for only when online.
            val config = AssessmentStateConfig(
                /* syncServerUrl = */ stepData.assignmentInfo().progressSyncURL,
                /* propertyMap = */ stepData.sessionId(),
                /* synchronizationId = */ stepData.assignmentInfo()?.initialAssessmentState?.synchronizationId,
                // The state file the assignment info wrote into the persistence directory (the
                // default file there when the info named none).
                /* persistenceFileUrl = */ stepData.assignmentInfo()?.initialAssessmentState?.statePath
                    ?: StatePaths.defaultStatePath(stepData.assignmentInfo().getPersistenceDirectory(stepData.context()).absolutePath),
                /* forceRefresh = */ stepData.isOnline(),
                /* probeOptions = */ stepData.avalonLauncherParams().contents.assignmentType,
                /* requesterID = */ stepData.assignmentInfo().epubPublishID
            )

            // The probes of the assignment are scored by the shared engine, made before the state
            // starts (as every assignment launch does).
            SharedScoringEngine.init(stepData.context().applicationContext)

            // Suspends until initialize invokes the completion action. finish() runs after that,
            // even if reading the progress reported an error.
            try {
                awaitAction { AvalonCore.instance().initializeAssessmentStateManager(config, it) }
                finish()
            } catch (appInitError : AssessmentStateException){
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
    private suspend fun awaitAction(block: (Action) -> Unit) = suspendCoroutine { cont ->
        block.invoke(object: Action {
            override fun performAction() {
                try {
                    val d =AvalonCore.instance().assessmentStateManager().completionState.overallCompletionScore
                    stepData.setAssignmentProgress(d)
                }catch (e: StateManagerUnavailableException){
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
