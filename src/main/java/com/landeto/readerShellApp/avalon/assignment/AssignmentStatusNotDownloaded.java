/*
 * Status for an entry neither downloading nor downloaded: setupDownloadIcon changes nothing, so
 * the download view keeps the state it had before the call.
 */
package com.landeto.readerShellApp.avalon.assignment;

import assignmentlist.AssignmentEntryListItem;

final public class AssignmentStatusNotDownloaded extends AssignmentStatus {

    protected AssignmentStatusNotDownloaded(AssignmentAdapter.AssignmentViewHolder holder,
                                            AssignmentAdapter assignmentAdapter,
                                            AssignmentEntryListItem assignmentEntryListItem) {
        super(holder, assignmentAdapter, assignmentEntryListItem);
    }

    @Override
    public void setupDownloadIcon(AssignmentAdapterDataItem adapterDataItem,
                                  AssignmentAdapterItem.DownloadInfo downloadInfo) {
    }
}
