package com.landeto.readerShellApp.avalon.assignment;

import com.landeto.readerShellApp.booksLibrary.viewControllers.s;

final public class AssignmentStatusDownloading extends AssignmentStatus {

    protected AssignmentStatusDownloading(AssignmentAdapter.AssignmentViewHolder holder,
                                          AssignmentAdapter assignmentAdapter,
                                          s assignmentEntryListItem) {
        super(holder, assignmentAdapter, assignmentEntryListItem);
    }

    @Override
    public void setupDownloadIcon(AssignmentAdapterDataItem adapterDataItem, AssignmentAdapterItem.DownloadInfo downloadInfo) {
        // Restores the stored progress on a possibly recycled holder.
        holder.mheDownloadView.b(assignmentEntryListItem.d(), true);
        if (downloadInfo != null && downloadInfo.getDownloadProcess() != null) {
            // Hands the running process the adapter item now bound to this row. This is skipped
            // when no process is attached.
            downloadInfo.getDownloadProcess().resetClient(adapterDataItem);
        }


    }
}
