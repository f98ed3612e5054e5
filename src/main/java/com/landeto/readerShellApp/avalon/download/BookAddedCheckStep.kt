package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Checks if a book was added to the user's account after the user has started the assignment.
 *
 */
class BookAddedCheckStep(
    process: AssignmentDownloadProcess,
    stepData: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, stepData) {

    /**
     * Checks the continuation status of the book download after the book was added to the library
     *
     * @return true for success/continue to navigate to the launching assignment UI, false otherwise
     */
    private suspend fun shouldResume(): Boolean =
        suspendCoroutine { continuation ->
            onInterruption { isOnBookInterruption ->

                if (isOnBookInterruption) {
                    // A book interruption marks the step data bookless before resuming.
                    stepData.setIsBookless(true)
                    continuation.resume(true)
                } else {
                    onError(AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.UPDATE_ASSIGNMENT))
                    continuation.resume(false)
                }
            }
        }

    /**
     * Asks the user if they would like to continue and launch the assignment after adding a book.
     */
    override suspend fun download() {
        onStart()

        // No continuation is required while offline.
        if (!stepData.isOnline) {
            finish()
            return
        }

        // Only ask when a book was gained and no forced update is pending.
        if (stepData.didGainBook() && !stepData.shouldForceUpdate()) {
            // Suspends until the interruption callback resumes it; if the callback never fires,
            // the step never finishes.
            shouldResume()
        }

        // Runs whichever answer shouldResume gives; a refusal has already been reported through
        // onError.
        finish()
    }
}
