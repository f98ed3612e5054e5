/*
 * Converts assignment entries between the REST model and rows of assignment_entry. Content rows in
 * assignment_content reference these rows by id. The list converter applies the single-entry
 * converter to each element.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry

@Entity(tableName = "assignment_entry")
data class AssignmentEntryEntity(
    @PrimaryKey var id: String,
    var service: String,
    var title: String?,
    var type: String?,
    var startDate: String?,
    var dueDate: String?,
    var downloadRestrictions: List<String>
) {

    /**
     * A null type is returned as an empty string. After a save and reload, an entry with no type
     * therefore comes back with type "".
     */
    fun toAssignmentEntry(): AssignmentEntry {
        return AssignmentEntry(
            id = id,
            service = service,
            title = title,
            type = type ?: "",
            startDate = startDate,
            dueDate = dueDate,
            downloadRestrictions = downloadRestrictions
        )
    }

    companion object {
        fun fromAssignmentEntry(assignmentEntry: AssignmentEntry): AssignmentEntryEntity {
            return AssignmentEntryEntity(
                id = assignmentEntry.id,
                service = assignmentEntry.service,
                title = assignmentEntry.title,
                type = assignmentEntry.type,
                startDate = assignmentEntry.startDate,
                dueDate = assignmentEntry.dueDate,
                // Gson leaves the list null when the service sends no restrictions.
                downloadRestrictions = assignmentEntry.downloadRestrictions.orEmpty()
            )
        }

        /**
         * The result has the same length and order as the input, and an empty list gives an empty
         * list.
         */
        fun fromAssignmentEntryList(assignmentEntries: List<AssignmentEntry>): List<AssignmentEntryEntity> {
            return assignmentEntries.map {
                fromAssignmentEntry(it)
            }
        }
    }
}
