package assignmentlist

import assignment.AssignmentHolder
import com.landeto.readerShellApp.avalon.AssignmentSyncImpl
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import state.AssignmentCompletionState
import sync.AssignmentSyncStatus

/**
 * One row of the assignment list: the entry, its info once known, the completion state the
 * service reported, and the progress of a running download (0-100).
 */
class AssignmentEntryListItem() : AssignmentHolder {

    lateinit var entry: AssignmentEntry
    override var assignmentInfo: AssignmentInfo? = null
    var assignmentCompletionState: AssignmentCompletionState = AssignmentCompletionState.UNDETERMINED
    var downloadProgress: Int = 0

    constructor(
        entry: AssignmentEntry,
        assignmentInfo: AssignmentInfo?,
        assignmentCompletionState: AssignmentCompletionState = AssignmentCompletionState.UNDETERMINED
    ) : this() {
        this.entry = entry
        this.assignmentInfo = assignmentInfo
        this.assignmentCompletionState = assignmentCompletionState
    }

    override val assignmentEntry: AssignmentEntry
        get() = entry

    /** Whether this entry's progress on the device still has to be sent to the sync server. */
    val status: AssignmentSyncStatus
        get() = assignmentInfo?.let {
            if (AssignmentSyncImpl().isUnsynced(it)) AssignmentSyncStatus.UNSYNCED else AssignmentSyncStatus.SYNCED
        } ?: AssignmentSyncStatus.UNDETERMINED

    /** Whether the entry's content is on this device (the content ownership table holds it). */
    fun isDownloaded(): Boolean =
        AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.CONTENT)
            .checkDownloadedAssignmentId(entry.fullId)

    /** The assignment list row this item was last shown in (-1 before it is shown). */
    var position: Int = -1
}
