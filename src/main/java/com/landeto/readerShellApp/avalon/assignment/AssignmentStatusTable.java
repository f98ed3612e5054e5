/*
 * Picks one of three status objects for an entry from the process-wide DownloadingAssignments set
 * of full ids and the entry's downloaded flag, and adds or removes ids in that set as downloads
 * start and end.
 */
package com.landeto.readerShellApp.avalon.assignment;

import assignmentlist.AssignmentEntryListItem;

public final class AssignmentStatusTable {

    AssignmentStatusTable() {
    }

    public synchronized AssignmentStatus getStatus(AssignmentAdapter.AssignmentViewHolder holder, AssignmentAdapter assignmentAdapter, AssignmentEntryListItem assignmentEntryListItem) {
        // Downloading is checked first, so an entry being downloaded again shows progress even if
        // it is already marked downloaded.
        if (DownloadingAssignments.getInstance().contains(assignmentEntryListItem.getEntry().getFullId())) {
            return new AssignmentStatusDownloading(holder, assignmentAdapter, assignmentEntryListItem);
        }
        if (assignmentEntryListItem.isDownloaded()) {
            return new AssignmentStatusDownloaded(holder, assignmentAdapter, assignmentEntryListItem);
        }
        return new AssignmentStatusNotDownloaded(holder, assignmentAdapter, assignmentEntryListItem);
    }

    public synchronized void resetDownloadingStatus(String fullId) {
        DownloadingAssignments.getInstance().remove(fullId);
    }

    public synchronized void setStatusAsDownloading(String fullId) {
        DownloadingAssignments.getInstance().add(fullId);
    }
}
