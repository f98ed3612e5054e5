/*
 * Status for an entry that is downloaded and not in progress: setupDownloadIcon shows the download
 * view as complete and uses neither the data item nor the download handle.
 */
package com.landeto.readerShellApp.avalon.assignment;

import com.landeto.common.view.downloadView.MheDownloadView;
import assignmentlist.AssignmentEntryListItem;

final public class AssignmentStatusDownloaded extends AssignmentStatus {

    protected AssignmentStatusDownloaded(AssignmentAdapter.AssignmentViewHolder holder,
                                         AssignmentAdapter assignmentAdapter,
                                         AssignmentEntryListItem assignmentEntryListItem) {
        super(holder, assignmentAdapter, assignmentEntryListItem);
    }

    @Override
    public void setupDownloadIcon(AssignmentAdapterDataItem adapterDataItem, AssignmentAdapterItem.DownloadInfo downloadInfo) {
        holder.mheDownloadView.setState(MheDownloadView.State.COMPLETE);


    }
}
