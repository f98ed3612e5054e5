/*
 * Status for an entry in the downloading set: it redraws the stored progress and, when a handle
 * with a process exists, points that process's callbacks at the given data item, so a row rebound
 * mid-download keeps receiving updates.
 */
package com.landeto.readerShellApp.avalon.assignment;

import assignmentlist.AssignmentEntryListItem;

final public class AssignmentStatusDownloading extends AssignmentStatus {

    protected AssignmentStatusDownloading(AssignmentAdapter.AssignmentViewHolder holder,
                                          AssignmentAdapter assignmentAdapter,
                                          AssignmentEntryListItem assignmentEntryListItem) {
        super(holder, assignmentAdapter, assignmentEntryListItem);
    }

    @Override
    public void setupDownloadIcon(AssignmentAdapterDataItem adapterDataItem, AssignmentAdapterItem.DownloadInfo downloadInfo) {
        holder.mheDownloadView.setProgress(assignmentEntryListItem.getDownloadProgress(), true);
        if (downloadInfo != null && downloadInfo.getDownloadProcess() != null) {
            downloadInfo.getDownloadProcess().resetClient(adapterDataItem);
        }


    }
}
