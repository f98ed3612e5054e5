/*
 * A list row for one assignment entry, carrying its download progress and its content id, which is
 * copied from the entry's optional assignment info when the row is built.
 */
package com.landeto.readerShellApp.avalon.assignment

import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

import assignmentlist.AssignmentEntryListItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class AdapterDataItem(
    var assignmentEntryListItem: AssignmentEntryListItem, var isTodo: Boolean = false
): AdapterItem(RowType.ASSIGNMENT) {
    var downloadPercentage: Int = 0
    var contentId: String? = null
    val id: String = assignmentEntryListItem.entry.id

    init {
        contentId = assignmentEntryListItem.assignmentInfo?.contentID
    }

    fun convertDateToOurFormat(inputDate: Date?): String? {
        if (inputDate == null) return null
        // Formats as two-digit month, day and year, a comma, then the hour on a 12-hour clock
        // without padding, the minutes and an AM/PM marker; Locale.US fixes the marker text.
        val sdf = SimpleDateFormat("MM/dd/yy, h:mm aa", Locale.US)
        return sdf.format(inputDate)
    }

    /**
     * True from 100 upward, so any value past 100 also counts as downloaded.
     */
    fun isDownloaded() = downloadPercentage >= 100

    fun resetDownloadProgress() {
        downloadPercentage = 0
    }
}
