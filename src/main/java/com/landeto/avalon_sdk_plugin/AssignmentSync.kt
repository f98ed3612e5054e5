/*
 * Hands assignment progress to AvalonCore.syncAssignmentWithContext, either for one item or for a
 * batch with a single combined result. syncAssignment turns an AssignmentSyncInfo into a user
 * context carrying the user, due date, state file path and sync parameters. syncAll starts every
 * item's sync in one pass and counts replies on shared atomic counters, so the caller's callback
 * fires once, after the last reply arrives.
 */
package com.landeto.avalon_sdk_plugin

import com.landeto.avalonSdk.assessmentState.AssessmentSyncListener
import com.landeto.avalonSdk.assessmentState.AvalonSyncParameters
import com.landeto.avalonSdk.assessmentState.Exceptions
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.models.user.AvalonUserContext
import com.landeto.common.utils.MHEDateUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger

object AssignmentSync {

    private const val TAG = "AssignmentSyncImpl"

    interface Callbacks {
        fun onSuccess()
        fun onError()
    }

    /**
     * Successes and failures both advance completedSyncs, so the final callback fires when that
     * count reaches the list size. It calls onError if any failure was not ignorable, otherwise
     * onSuccess. For three items where one fails with IgnorableSyncException, the third reply
     * triggers onSuccess. An empty list calls neither callback.
     */
    fun syncAll(assignmentsToSync: List<AssignmentSyncInfo>, callbacks: Callbacks) {
        if (assignmentsToSync.isNotEmpty()) {
            val completedSyncs = AtomicInteger(0);
            val failedSyncs = AtomicInteger(0);
            val syncErrorResponseStrings = HashSet<String>()

            val totalSyncOperations = assignmentsToSync.size
            assignmentsToSync.forEach { item ->

                syncAssignment(item, object : AssessmentSyncListener {
                    override fun onEventSyncSuccess() {
                        LogInstrumentation.e(TAG, "syncAssignment() -> sync success for: ${item.progressSyncURL}")
                        if (completedSyncs.incrementAndGet() == totalSyncOperations)
                            onAllSyncOperationsCompleted()
                    }

                    override fun onEventSyncFailure(exception: Exception) {

                        LogInstrumentation.e(TAG, "syncAssignmentEntryListItem() -> sync fail for: ${item.statePath} " +
                                "\n${exception.stackTrace}")

                        // Ignorable failures still count toward completion, but they do not count
                        // as failed and are not recorded.
                        if (exception !is Exceptions.IgnorableSyncException) {
                            failedSyncs.incrementAndGet()
                            syncErrorResponseStrings.add(exception.localizedMessage ?: "Unknown Error")
                        }

                        if (completedSyncs.incrementAndGet() == totalSyncOperations)
                            onAllSyncOperationsCompleted()
                    }

                    private fun onAllSyncOperationsCompleted() {
                        if(failedSyncs.get() > 0) {
                            callbacks.onError()
                        }else {
                            callbacks.onSuccess()
                        }
                    }
                })
            }
        }
    }

    fun syncAssignment(
        assignmentSyncInfo: AssignmentSyncInfo,
        eventSyncListener: AssessmentSyncListener
    ) {
        // dueDate is parsed as an ISO 8601 string, and the resulting date becomes the context's
        // due date.
        val timeZoneDate = MHEDateUtils.dateFromISO8601String(assignmentSyncInfo.dueDate)
        val syncParameters: AvalonSyncParameters =
            AvalonSyncParameters(
                assignmentSyncInfo.progressSyncURL,
                assignmentSyncInfo.assignmentToken,
                assignmentSyncInfo.publishId
            )

        val context = AvalonUserContext.builder().apply {
            setUserId(assignmentSyncInfo.userId)
            setDueDate(timeZoneDate)
            setPersistenceFileUrl(assignmentSyncInfo.statePath)  // Path to the file holding all of your activity states.
            setSyncParameters(syncParameters)
        }.build()

        // The listener's success or failure callbacks come from AvalonCore; this method returns
        // without waiting for them.
        AvalonCore.syncAssignmentWithContext(context, eventSyncListener)
    }
}
