/*
 * Drives the download of one assignment row. It checks the entry's active download restrictions,
 * marks the entry as downloading in the shared status table, builds a download-only process with
 * this item as its client and enqueues it on the shared assignment queue. Progress, finish and
 * error callbacks then update the row's download view. Finish and error end in one cleanup path
 * that releases the queue entry, clears the downloading status, deletes files after a cancel or
 * error and refreshes the adapter. startDownLoad reads the entry item and activity, and callbacks
 * use the holder, so those setters run first.
 */
package com.landeto.readerShellApp.avalon.assignment;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess;
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData;
import com.landeto.readerShellApp.avalon.download.DownloadAssignmentQueueableItem;
import assignmentlist.AssignmentEntryListItem;
import com.landeto.readerShellApp.customViews.ErrorDialog;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;

import session.SessionManager;

import storage.StorageManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class AssignmentAdapterItem implements AssignmentDownloadProcess.Client {
    private static final int PROGRESS_BAR_ANIMATION_DURATION = 500;

    protected final AssignmentAdapter assignmentAdapter;

    /**
     * View holder whose download view the progress, finish and error callbacks draw into.
     */
    private AssignmentAdapter.AssignmentViewHolder holder;
    protected Activity activity;
    protected AssignmentEntryListItem entryItem;
    /**
     * Handle on the current process and its queue entry, returned by startDownLoad; its queue
     * entry is nulled once finished or removed, so the queue is told only once.
     */
    private DownloadInfo downloadInfo;
    /**
     * Guards against starting a second download while one is in flight; cleared in the shared
     * cleanup or through setDownloading.
     */
    private boolean isDownloading;
    /**
     * Set by downloadProcessCancel and consumed once by the cleanup path, which deletes the files
     * and resets it.
     */
    private boolean isDownloadCanceled;

    public AssignmentAdapterItem(AssignmentAdapter assignmentAdapter, DownloadInfo downloadInfo) {
        this.assignmentAdapter = assignmentAdapter;
        this.downloadInfo = downloadInfo;
    }

    public abstract void configureViewHolder(AssignmentAdapter.AssignmentViewHolder holder, int position, List<AssignmentAdapterItem> assignmentItems);

    /**
     * Sets the view holder to be used as the ui for the entry item.
     *
     * @param holder The view holder.
     */
    protected void setHolder(AssignmentAdapter.AssignmentViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Updates progress of the download
     */
    private void updateProgress(int progress) {
        holder.mheDownloadView.setProgress(progress, true);
    }

    /**
     * Only AFTER_START_DATE shows a dialog, one per occurrence; any other restriction still blocks
     * the download but gives no feedback here.
     */
    private void onActiveDownloadRestrictions(AssignmentEntry.DownloadRestriction[] downloadRestrictions) {
        for (AssignmentEntry.DownloadRestriction eachRestriction : downloadRestrictions) {
            switch (eachRestriction) {
                case AFTER_START_DATE:
                    new ErrorDialog(activity, activity.getString(R.string.download_assignment_before_start_date_title),
                            activity.getString(R.string.download_assignment_before_start_date_body)).show();
                    break;
                default:
                    break;
            }
        }
    }

    public DownloadInfo startDownLoad() {
        AssignmentEntry.DownloadRestriction[] activeDownloadRestrictions = entryItem.getEntry().getActiveDownloadRestrictions();
        // Any active restriction blocks the start, even one without a dialog; a repeated call
        // while isDownloading is true does nothing and returns the existing handle.
        if (activeDownloadRestrictions.length == 0) {
            if (!isDownloading) {
                // Marks the entry in the shared table before enqueueing, so a row rebound
                // meanwhile gets the downloading status and shows progress.
                AssignmentAdapter.statusTable().setStatusAsDownloading(entryItem.getEntry().getFullId());
                isDownloading = true;
                AssignmentDownloadStepData downloadStepData = new AssignmentDownloadStepData()
                        .setAssignmentEntry(entryItem.getEntry())
                        .setContext(activity)
                        .setIsDownloadOnly(true)
                        .setChunkFilePath(StorageManager.getChunksCacheDir().getAbsolutePath())
                        .setUserId(SessionManager.getInstance().getUser().getId());
                // Registers this item as the process client, so its progress, finish and error
                // callbacks arrive here.
                AssignmentDownloadProcess downloadAssignmentProcess = AssignmentDownloadProcess.create(AssignmentDownloadProcess.Type.DOWNLOAD_ONLY, this, downloadStepData);
                DownloadAssignmentQueueableItem queueableItem = new DownloadAssignmentQueueableItem(downloadAssignmentProcess, AssignmentQueue.queue());
                queueableItem.enqueue();

                // Replaces any earlier handle; the caller receives the new one through the return
                // value.
                downloadInfo = new DownloadInfo(downloadAssignmentProcess, queueableItem);
                AssignmentAnalytics.forContext(activity).trackEvent(
                        AssignmentAnalytics.downloadStarted(entryItem.getEntry().getTitle()));
            }
        } else {
            onActiveDownloadRestrictions(activeDownloadRestrictions);
        }
        return downloadInfo;
    }

    /**
     * Shared end of the success and error paths, run on the UI thread; nulling the queue entry
     * after onFinished stops a later cancel from also removing it.
     */
    private void onDownloadFinished(boolean isError) {
        if (downloadInfo != null && downloadInfo.getQueueableItem() != null) {
            downloadInfo.getQueueableItem().onFinished();
            downloadInfo.setQueueableItem(null);
        }

        AssignmentAdapter.statusTable().resetDownloadingStatus(entryItem.getEntry().getFullId());
        // A cancel or an error leaves partial output, so the files are deleted; the flag is reset
        // so the next download of this item starts clean.
        if (isDownloadCanceled || isError) {
            isDownloadCanceled = false;
            assignmentAdapter.deleteDownloadedFiles(entryItem);
        }
        isDownloading = false;
        // Refreshes only after isDownloading is cleared and the id is removed from the table, so
        // rebinding sees the idle state.
        assignmentAdapter.updateAdapterUiData().onUpdate(true);
    }

    /**
     * Does not stop the process directly: it clears the downloading status and removes the queue
     * entry. If the process later reports finish or error, the set flag makes that cleanup delete
     * the files; isDownloading stays true until then.
     */
    public void downloadProcessCancel() {
        this.isDownloadCanceled = true;
        AssignmentAdapter.statusTable().resetDownloadingStatus(entryItem.getEntry().getFullId());
        if (downloadInfo != null && downloadInfo.getQueueableItem() != null) {
            downloadInfo.getQueueableItem().remove();
            downloadInfo.setQueueableItem(null);
        }
    }

    @Override
    public void onStepStart() {
        // no-op
    }

    @Override
    public void onProgress(double percentComplete) {
        // Turns the fraction into a rounded percent, e.g. 0.456 gives 45.6, rounded to 46.
        int percentCompleteInt = (int) Math.round(percentComplete * 100);
        entryItem.setDownloadProgress(percentCompleteInt);
        // The stored percent lets a rebound row redraw it; the view update is posted so it runs on
        // the view's UI thread.
        holder.mheDownloadView.post(() -> updateProgress(percentCompleteInt));
    }

    @Override
    public void onFinished() {
        // View and cleanup work is moved to the UI thread; the view is set to COMPLETE before
        // cleanup refreshes the adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.mheDownloadView.setState(MheDownloadView.State.COMPLETE);
                onDownloadFinished(false);
            }
        });
    }

    @Override
    public void onError(AssignmentRetrievalError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog while the activity is closing, but the cleanup below still runs
                // and deletes the partial files.
                if (!activity.isFinishing()) {
                    // This cast requires the activity to be an AppCompatActivity, unlike the
                    // restriction dialog, which takes any Activity.
                    new ErrorDialog((AppCompatActivity) activity, error.getErrorDialogTitle(), error.getErrorDialogMessage()).show();
                }
                holder.mheDownloadView.setState(MheDownloadView.State.COMPLETE);
                onDownloadFinished(true);
            }
        });
    }

    @Override
    public void onUpdateInterruption(Function1<? super Boolean, Unit> ignoreCallback) {
        // no-op
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Clearing the flag also drops the handle, so a later start builds a new process and queue
     * entry.
     */
    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
        if (!isDownloading) {
            downloadInfo = null;
        }
    }

    /**
     * Getter for assignmentEntryListItem data
     *
     * @return The data (entry) related to the adapter item.
     */
    public AssignmentEntryListItem getAssignmentEntryListItem() {
        return entryItem;
    }

    public void setAssignmentEntryListItem(AssignmentEntryListItem assignmentEntryListItem) {
        this.entryItem = assignmentEntryListItem;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final class DownloadInfo {
        private final AssignmentDownloadProcess downloadProcess;
        private DownloadAssignmentQueueableItem queueableItem;

        public DownloadInfo(AssignmentDownloadProcess downloadProcess, DownloadAssignmentQueueableItem queueableItem) {
            this.downloadProcess = downloadProcess;
            this.queueableItem = queueableItem;
        }

        public AssignmentDownloadProcess getDownloadProcess() {
            return downloadProcess;
        }

        public DownloadAssignmentQueueableItem getQueueableItem() {
            return queueableItem;
        }

        public void setQueueableItem(DownloadAssignmentQueueableItem queueableItem) {
            this.queueableItem = queueableItem;
        }
    }
}
