/*
 * Fetches the smart package for a banner assignment on the IO dispatcher, inside a cancellable
 * request whose cancellation reports a user-not-available error. A registration failure is
 * reported as an error built from its HTTP response code. A package is stored in the step data
 * only when one was actually received.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import api.getSmartPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import requests.runCancellable
import network.RegistrationState
import java.io.File

/**
 * A variant of [AssignmentContentDownloadStep]. Please refer to that class
 * for more information.
 */
class BannerAssignmentContentDownloadStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentContentDownloadStep(process, data) {
    /**
     * Forces a download only when no file exists at the content path, so a missing local copy is
     * fetched again.
     */
    override val shouldForceDownload: Boolean
        get() =
            !File(stepData.contentFilePath()).exists()

    override suspend fun fetchSmartPackage() {
        withContext(Dispatchers.IO) {
            runCancellable(
                onCancel = {
                    onError(AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE))
                },
                request = {
                    var smartPackage: SmartPackage? = null

                    try {
                        // No request is made when assignmentEntry() returns null, which leaves
                        // smartPackage null.
                        stepData.assignmentEntry()?.run {
                            smartPackage =
                                getAssignmentClient().getSmartPackage(
                                    stepData.sessionId(),
                                    this
                                )
                        }
                    } catch (error: RegistrationState) {
                        // After this error smartPackage stays null, so nothing is stored below.
                        onError(AssignmentRetrievalError.createFromHttpErrorCode(error.responseCode))
                    }

                    smartPackage?.run {
                        // Reached only when the request returned a package.
                        stepData.setSmartPackage(this)
                    }
                }
            )
        }
    }
}
