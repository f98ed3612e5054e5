/*
 * Starts an assignment session on the server when none is stored and the device is online, then
 * saves the returned session id and bookless flag in the shared step data before moving the
 * process on. When a session is already stored, when offline, or after a server error, it goes on
 * at once with what the step data already holds.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import network.RegistrationState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.SafeRunner

class AssignmentLaunchStep(
    process: AssignmentDownloadProcess,
    stepData: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, stepData) {

    /**
     * Counts as two weight units in the process's progress.
     */
    override fun stepWeight(): Double = 2.0

    override suspend fun download() {

        withContext(Dispatchers.Main) {

            onStart()

            val sessionId = stepData.sessionId()

            // A stored session or being offline skips the network call.
            if (sessionId.isNullOrBlank() && stepData.isOnline) {
                SafeRunner.run(
                    {
                        // onError cancels the process before it tells the client.
                        onError(
                            AssignmentRetrievalError.createFromErrorType(
                                AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE
                            )
                        )
                    },
                    { userId ->

                        val assignmentSession = stepData.assignmentEntry()?.let { value ->
                            try {
                                // With no assignment entry, no session is requested and the step
                                // finishes without changing the step data.
                                getAssignmentClient().startSession(userId, value)
                            } catch (exception: RegistrationState) {
                                val error = AssignmentRetrievalError.createFromException(exception)

                                // return@run skips the finish below, because proceedWithCachedData
                                // finishes the step itself.
                                if (error.errorType == AssignmentRetrievalError.ErrorType.SERVER_ERROR) {
                                    proceedWithCachedData()
                                    return@run
                                } else onError(error)

                                // After any other error the process is already cancelled, so the
                                // finish below reports no progress and startNextStep ends the
                                // process.
                                null
                            }
                        }

                        assignmentSession?.let {
                            stepData.setSessionId(it.sessionID)
                            stepData.setIsBookless(it.isBookless)
                        }

                        finish()
                    }
                )
            } else proceedWithCachedData()
        }
    }

    private suspend fun proceedWithCachedData() {
        finish()
    }
}
