/*
 * Syncs stored assignment progress to the server in batches and reports one outcome per batch.
 * attemptSyncUnsynced keeps items whose status is syncable and not UNDETERMINED, then, if any
 * remain and the app is online, passes them to attemptSyncAll. attemptSyncAll starts a sync per
 * item, each with its own listener. The listeners share atomic counters and an error-message set,
 * and the callback that brings the finished count up to the item count reports the batch result.
 * isUnsynced checks an assignment's persistence directory for stored events.
 */
package com.landeto.readerShellApp.avalon

import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.models.user.AvalonUserContext
import com.landeto.readerShellApp.R
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import com.landeto.readerShellApp.rest.models.assignment.AssignmentSession
import assignmentlist.AssignmentEntryListItem
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionManager
import com.landeto.avalonSdk.assessmentState.AssessmentSyncListener
import sync.AssignmentSyncStatus
import com.landeto.avalonSdk.assessmentState.AvalonSyncParameters
import auth.runWithErrorHandler
import com.landeto.avalonSdk.assessmentState.Exceptions
import api.AssignmentClient
import serialization.FileAssessmentStateSerializer
import network.RegistrationState
import paths.StatePaths

class AssignmentSyncImpl : AssignmentSync {
    override suspend fun attemptSyncAll(
        assignmentEntryListItems: List<AssignmentEntryListItem>,
        callbacks: AssignmentSync.Callbacks
    ) {
        // Handle: If there are no assignments to sync, report completion right away
        if (assignmentEntryListItems.isEmpty()) {
            callbacks.onComplete()
        }

        // Handle: synchronize all assignments
        val completedSyncs = AtomicInteger(0)
        val failedSyncs = AtomicInteger(0)
        // A set, so identical messages from several failed items collapse into one entry.
        val syncErrorResponseStrings = hashSetOf<String>()

        val itemCount = assignmentEntryListItems.size

        // onComplete is always called first. onError follows only if at least one non-ignorable
        // failure was counted.
        fun onAllSyncOperationsCompleted() {
            callbacks.onComplete()

            // Examples: two failures with the same message give a set of size 1, so that message
            // is shown. Two different messages give the generic string resource. No messages give
            // null.
            val errorMessage = when {
                syncErrorResponseStrings.size == 1 -> syncErrorResponseStrings.iterator().next()
                syncErrorResponseStrings.isNotEmpty() -> ReaderApplication.getAppContext()
                    .resources.getString(R.string.assignment_synchronize_failure_generic_msg)
                else -> null
            }
            if (failedSyncs.get() > 0) {
                callbacks.onError(errorMessage)
            }
        }

        for (assignmentEntryListItem in assignmentEntryListItems) {

            val eventSyncListener: AssessmentSyncListener = object : AssessmentSyncListener {

                override fun onEventSyncSuccess() {
                    Log.e(TAG, "syncAssignmentEntryListItem() -> List item  ${assignmentEntryListItem.entry.title} had a successful sync")
                    val totalCompletedSyncs = completedSyncs.incrementAndGet()
                    if (totalCompletedSyncs == itemCount) {
                        onAllSyncOperationsCompleted()
                    }
                }
                override fun onEventSyncFailure(exception: Exception) {
                    Log.e(TAG, "syncAssignmentEntryListItem() -> List item ${assignmentEntryListItem.entry.title} had an unsuccessful sync")
                    // An IgnorableSyncException still counts toward completion but adds no failure
                    // and no message.
                    if (exception is Exceptions.IgnorableSyncException) {
                        // A skipped sync is not counted as a failure.
                    } else {
                        failedSyncs.incrementAndGet()
                        syncErrorResponseStrings.add(exception.localizedMessage ?: "Unknown Error")
                    }
                    if (completedSyncs.incrementAndGet() == itemCount) {
                        onAllSyncOperationsCompleted()
                    }
                }
            }
            // Items are started one after another, in list order. A skipped item reports success
            // inside this call.
            syncAssignmentEntryListItem(assignmentEntryListItem, eventSyncListener)
        }
    }

    override suspend fun attemptSyncUnsynced(
        assignmentEntryListItem: List<AssignmentEntryListItem>,
        callbacks: AssignmentSync.Callbacks
    ) {

        val unsyncedAssignments = java.util.ArrayList<AssignmentEntryListItem>()
        for (assignmentEntryListItem in assignmentEntryListItem) {
            // A syncable status is still excluded while it is UNDETERMINED.
            if (shouldSyncUndeterminedCheckAssignmentEntry(assignmentEntryListItem)) {
                unsyncedAssignments.add(assignmentEntryListItem)
            }
        }

        // When the app is offline or nothing qualifies, the batch completes at once and onError is
        // never called.
        if (unsyncedAssignments.isNotEmpty() && ReaderApplication.isOnline()) {
            attemptSyncAll(unsyncedAssignments, callbacks)
        } else {
            callbacks.onComplete()
        }
    }

    /**
     * A null info, a missing directory, or an IOException while reading all return false, so the
     * assignment counts as synced.
     */
    override fun isUnsynced(assignmentInfo: AssignmentInfo?): Boolean {
        if (assignmentInfo == null) {
            return false
        }

        val context = ReaderApplication.getAppContext()
        val persistenceDirectory = assignmentInfo.getPersistenceDirectory(context)

        if (persistenceDirectory == null || !persistenceDirectory.exists()) {
            return false
        }

        val assessmentStateSerializer =
            FileAssessmentStateSerializer(persistenceDirectory.absolutePath)
        return try {
            // Stored events that have not been sent yet mean the assignment is unsynced
            assessmentStateSerializer.deserializeEvents().isNotEmpty()
        } catch (e: IOException) {
            false
        }
    }

    companion object {
        private fun shouldSyncUndeterminedCheckAssignmentEntry(assignmentEntryListItem: AssignmentEntryListItem): Boolean {
            return assignmentEntryListItem.status.isSyncable &&
                    assignmentEntryListItem.status != AssignmentSyncStatus.UNDETERMINED
        }

        /**
         * Date.after is strict, so a start date equal to the current time does not qualify. A
         * missing start date always passes the date check.
         */
        private fun shouldSyncDateCheckAssignmentEntryListItem(assignmentEntryListItem: AssignmentEntryListItem): Boolean {
            val nowDate = Date()
            return assignmentEntryListItem.status.isSyncable &&
                    (assignmentEntryListItem.entry.parsedStartDate == null || nowDate.after(assignmentEntryListItem.entry.parsedStartDate))
        }

        val TAG = "javaClass"

        private suspend fun syncAssignmentEntryListItem(
            assignmentEntryListItem: AssignmentEntryListItem,
            eventSyncListener: AssessmentSyncListener
        ) {

            // The whole per-item flow, including the listener callbacks made here, runs on the
            // Main dispatcher.
            withContext(Dispatchers.Main) {
                // A skipped item reports success so that the batch's completion count can still
                // reach the item count.
                if (!shouldSyncDateCheckAssignmentEntryListItem(assignmentEntryListItem)) {
                    // Nothing to send for this item; it still counts, so the batch can complete.
                    eventSyncListener.onEventSyncSuccess()
                    return@withContext
                }

                // The first lambda reports a USER_NOT_AVAILABLE failure; the block runs with the
                // signed-in user's token, which the session request carries.
                runWithErrorHandler({
                    eventSyncListener.onEventSyncFailure(
                        AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE)
                    )
                }) { token ->

                    val info = assignmentEntryListItem.assignmentInfo
                    // An item without assignmentInfo has nothing to send, and it is counted as a
                    // success.
                    if (info == null) {
                        eventSyncListener.onEventSyncSuccess()
                        return@runWithErrorHandler
                    }

                    // Only RegistrationState is caught here. Any other exception from startSession
                    // propagates out of this call.
                    val assessmentSession: AssignmentSession? = try {
                        AssignmentClient().startSession(
                            SessionManager.getInstance().user?.id.orEmpty(),
                            assignmentEntryListItem.entry
                        )
                    } catch (registrationError: RegistrationState) {
                        // A RegistrationState thrown while fetching is reported as a failure, and
                        // this item goes no further.
                        eventSyncListener.onEventSyncFailure(
                            AssignmentRetrievalError.createFromException(registrationError)
                        )
                        return@runWithErrorHandler
                    }

                    // The state file path is derived from the assignment's persistence directory
                    // by StatePaths.defaultStatePath.
                    val persistenceFileUrl = info
                        .getPersistenceDirectory(ReaderApplication.getAppContext())
                        .absolutePath
                        .let { StatePaths.defaultStatePath(it) }

                    // The session ID is null whenever startSession returned no session.
                    val syncParameters = AvalonSyncParameters(
                        info.progressSyncURL,
                        assessmentSession?.sessionID,
                        info.epubPublishID
                    )

                    val userContext = AvalonUserContext.builder()
                        .apply {
                            setUserId(SessionManager.getInstance().user?.id)
                            // With no parsed due date, the current time is used instead.
                            setDueDate(assignmentEntryListItem.entry.parsedDueDate ?: Date())
                            setPersistenceFileUrl(persistenceFileUrl)
                            setSyncParameters(syncParameters)
                        }.build()

                    // AvalonCore reports its result through eventSyncListener, which advances the
                    // shared batch counters.
                    AvalonCore.syncAssignmentWithContext(userContext, eventSyncListener)
                }
            }
        }
    }
}
