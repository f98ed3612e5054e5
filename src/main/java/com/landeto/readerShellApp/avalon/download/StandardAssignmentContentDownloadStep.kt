/*
 * Fetches a smart package for the step's assignment entry on the main dispatcher and stores it in
 * the step data. runWithErrorHandler gets two lambdas: the first reports a USER_NOT_AVAILABLE
 * error, and the second receives an access token and makes the fetch.
 */
package com.landeto.readerShellApp.avalon.download

import auth.runWithErrorHandler
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import api.fetchSmartPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.RegistrationState

/**
 * Fetches smart package for standard content
 */
class StandardAssignmentContentDownloadStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentContentDownloadStep(process, data) {
    override suspend fun fetchSmartPackage() = withContext(Dispatchers.Main) {
        runWithErrorHandler(
            {
                val error =
                    AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE)
                onError(error)
            },
            { accessToken ->
                val smartPackage = try {
                    // If the step data holds no assignment entry, this yields null, so nothing is
                    // stored and no error is reported.
                    stepData.assignmentEntry()?.let {
                        getAssignmentClient().fetchSmartPackage(accessToken, it)
                    }
                } catch (ex: RegistrationState) {
                    // A RegistrationState thrown by the fetch becomes an error built from its HTTP
                    // response code, and the null result skips storing a package.
                    val error =
                        AssignmentRetrievalError.createFromHttpErrorCode(ex.responseCode)
                    onError(error)
                    null
                }
                smartPackage?.let { stepData.setSmartPackage(it) }
            }
        )
    }
}
