package com.landeto.readerShellApp.avalon

import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import assignmentlist.AssignmentEntryListItem

/**
 * Contract for syncing assignment progress; results arrive through Callbacks rather than return
 * values.
 */
interface AssignmentSync {
    /**
     * Checks each provided [AssignmentEntryListItem] and syncs those whose status is syncable
     * and already determined, provided the app is online.
     * @param[assignmentEntryListItem] the [AssignmentEntryListItem]s to process
     * @param[callbacks] The callbacks that will be triggered with the results of our sync
     */
    suspend fun attemptSyncUnsynced(
        assignmentEntryListItem: List<AssignmentEntryListItem>,
        callbacks: Callbacks
    )

    /**
     * Goes through a list of assignment entry list items and syncs them
     * @param[assignmentEntryListItems] - the list of assignment entry list items that will be synced
     * @param[callbacks] - the callbacks to listen for the sync results
     */
    suspend fun attemptSyncAll(
        assignmentEntryListItems: List<AssignmentEntryListItem>,
        callbacks: Callbacks
    )

    /**
     * Checks the last sync status of an assignment
     * @param[assignmentInfo] the [AssignmentInfo] to be checked.
     * @return a [Boolean], true means that we haven't synced yet. False means we have synced
     */
    fun isUnsynced(assignmentInfo: AssignmentInfo?): Boolean

    /**
     * The callback used for reporting information about the assignment sync operation
     */
    interface Callbacks {
        /**
         * Reported once the whole operation ends, including when nothing needed syncing.
         */
        fun onComplete()
        /**
         * msg may be null when no error text is available.
         */
        fun onError(msg: String?)
    }
}
