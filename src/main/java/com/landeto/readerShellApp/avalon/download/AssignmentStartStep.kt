package com.landeto.readerShellApp.avalon.download

import android.text.TextUtils
import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity
import com.landeto.avalonSdk.learningSession.percentageCompletedHandlers.PercentageCompletedHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException

/**
 *  Starts the assignment once the download sequence reaches this step.
 */
class AssignmentStartStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, data) {
    private val tag = AssignmentStartStep::class.java.simpleName

    override suspend fun download() {
        // Runs on the default dispatcher, so the activity start below must switch to the main
        // thread.
        withContext(Dispatchers.Default) {
            onStart()
            // A download the screen asked for without a launch (setIsDownloadOnly) ends here,
            // with everything in place but no screen opened.
            if (stepData.isDownloadOnly) {
                finish()
                return@withContext
            }
            // if the assignment progress is already complete.
            if (stepData.assignmentProgress >= 1.0) {
                // Complete progress goes straight to the completed screen; the assignment mode is
                // not checked on this path. The screen is started on the main thread.
                withContext(Dispatchers.Main) {
                    PercentageCompletedHandler(
                        stepData.context(),
                        stepData.avalonLauncherParams().contents.assignmentType,
                        stepData.avalonLauncherParams().contents.isBookless,
                        stepData.avalonLauncherParams().contents.isProbeOnly
                    ).handle()
                }
            } else {
                try {
                    // Check to make sure the assignment mode is defined and is not unknown.
                    val assignmentMode =
                        AvalonCore.instance().getAssignmentMode()

                    // An empty or unrecognized mode is only logged. onError is not called, no
                    // screen opens, and the step still finishes.
                    if (TextUtils.isEmpty(assignmentMode) || AvalonAssignmentMode.parse(assignmentMode) == AvalonAssignmentMode.UNKNOWN) {
                        Log.e(tag, "Received an unknown smartBook assignment type!")
                    } else {
                        val parameters =
                            WelcomeToAssignmentActivity.Parameters(
                                assignmentMode,
                                stepData.assignmentEntry().title,
                                stepData.assignmentEntry().parsedDueDate,
                                stepData.assignmentEntry().type,
                                stepData.avalonLauncherParams().contents.learningObjectives.size,
                                stepData.isBookless
                            )
                        // The activity is started on the main thread; this block suspends until
                        // startActivity returns.
                        withContext(Dispatchers.Main) {
                            stepData.context().startActivity(
                                parameters.createIntent(stepData.context())
                            )
                        }
                    }
                } catch (e: AssessmentStateException) {
                    // Any AvalonException from reading the state or building the parameters is
                    // reported as an online deserialization failure.
                    onError(AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE))
                    e.printStackTrace()
                    Log.e(tag, "Error downloading assignment", e)
                }
            }

            // Reached on every path, including after onError or an unknown mode, so the sequence
            // always advances.
            finish()
        }
    }
}
