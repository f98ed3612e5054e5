/*
 * Base for the per-row status objects chosen by AssignmentStatusTable; each keeps the row's view
 * holder, adapter and entry, and setupDownloadIcon draws the row's download view for that state
 * from the data item and current download handle.
 */
package com.landeto.readerShellApp.avalon.assignment;

import assignmentlist.AssignmentEntryListItem;

public abstract class AssignmentStatus {
    protected final AssignmentEntryListItem assignmentEntryListItem;
    protected final AssignmentAdapter.AssignmentViewHolder holder;
    protected final AssignmentAdapter assignmentAdapter;

    protected AssignmentStatus(AssignmentAdapter.AssignmentViewHolder holder, AssignmentAdapter assignmentAdapter,
                               AssignmentEntryListItem assignmentEntryListItem) {
        this.holder = holder;
        this.assignmentAdapter = assignmentAdapter;
        this.assignmentEntryListItem = assignmentEntryListItem;
    }

    public abstract void setupDownloadIcon(AssignmentAdapterDataItem adapterDataItem,
                                           AssignmentAdapterItem.DownloadInfo downloadInfo);
}
