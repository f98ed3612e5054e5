package com.landeto.readerShellApp.avalon.rest

import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry

/**
 * Splits assignment entries into those whose data may be downloaded now and those an active
 * download restriction holds back (e.g. before their start date). Order is kept in both lists.
 */
class AssignmentEntryFilter(entries: List<AssignmentEntry>?) {

    /** Entries held back by an active download restriction. */
    val restrictedEntries: List<AssignmentEntry>

    /** Entries whose data may be downloaded now. */
    val availableEntries: List<AssignmentEntry>

    init {
        val (restricted, available) = entries.orEmpty()
            .partition { it.getActiveDownloadRestrictions().isNotEmpty() }
        restrictedEntries = restricted
        availableEntries = available
    }
}
