package assignment

import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

/**
 * An assignment as the repository handles it: its entry and, once looked up, its info. The info
 * is kept here after the first lookup so later ones skip the database.
 */
interface AssignmentHolder {
    val assignmentEntry: AssignmentEntry
    var assignmentInfo: AssignmentInfo?

    /** The assignment's id: its entry's id, which the download and content rows are keyed by. */
    val id: String
        get() = assignmentEntry.id
}
