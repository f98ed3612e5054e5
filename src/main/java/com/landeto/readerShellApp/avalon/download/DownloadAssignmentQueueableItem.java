package com.landeto.readerShellApp.avalon.download;

import com.landeto.readerShellApp.avalon.assignment.AssignmentQueue;
import com.landeto.readerShellApp.avalon.assignment.QueuableItem;

/**
 * Queue entry whose only job is to start its download process.
 */
public final class DownloadAssignmentQueueableItem extends QueuableItem {

    private final AssignmentDownloadProcess downloadProcess;

    public DownloadAssignmentQueueableItem(AssignmentDownloadProcess downloadProcess,
                                           AssignmentQueue queue) {
        super(queue);
        this.downloadProcess = downloadProcess;
    }

    @Override
    protected void execute() {
        // The process starts when the queue runs this item, not when the item is built.
        downloadProcess.startProcess();
    }
}
