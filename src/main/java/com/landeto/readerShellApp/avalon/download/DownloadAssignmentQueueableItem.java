package com.landeto.readerShellApp.avalon.download;

import com.landeto.readerShellApp.avalon.assignment.AssignmentQueue;
import com.landeto.readerShellApp.avalon.assignment.QueuableItem;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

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
        // The process starts when the queue runs this item, not when the item is built. It runs
        // in its own coroutine, as long as the process lasts.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> downloadProcess.startProcess(continuation));
    }
}
