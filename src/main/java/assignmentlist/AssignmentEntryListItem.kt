package assignmentlist

import android.os.Parcel
import android.os.Parcelable
import assignment.AssignmentHolder
import com.landeto.readerShellApp.avalon.AssignmentSyncImpl
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import state.AssignmentCompletionState
import sync.AssignmentSyncStatus

/**
 * One row of the assignment list: the entry, its info once known, the completion state the
 * service reported, and the progress of a running download (0-100). Parcelable, as the download
 * screen is handed its list through the Intent.
 */
class AssignmentEntryListItem() : AssignmentHolder, Parcelable {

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

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(entry, flags)
        out.writeParcelable(assignmentInfo, flags)
        out.writeString(assignmentCompletionState.name)
        out.writeInt(downloadProgress)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignmentEntryListItem> {
            override fun createFromParcel(source: Parcel) = AssignmentEntryListItem(
                source.readParcelable(AssignmentEntry::class.java.classLoader)!!,
                source.readParcelable(AssignmentInfo::class.java.classLoader),
                AssignmentCompletionState.valueOf(source.readString()!!)
            ).apply { downloadProgress = source.readInt() }

            override fun newArray(size: Int): Array<AssignmentEntryListItem?> = arrayOfNulls(size)
        }
    }
}
