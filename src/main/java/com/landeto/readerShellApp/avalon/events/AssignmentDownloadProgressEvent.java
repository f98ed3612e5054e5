/*
 * Immutable event that pairs a progress value with a cancellation flag; the constructor stores
 * both as given and checks no range on progress.
 */
package com.landeto.readerShellApp.avalon.events;

public class AssignmentDownloadProgressEvent {
    private final double progress;
    private final boolean isCancel;

    public AssignmentDownloadProgressEvent(double progress, boolean isCancel) {
        this.progress = progress;
        this.isCancel = isCancel;
    }

    public double getProgress() {
        return progress;
    }

    public boolean isCancelled() {
        return isCancel;
    }
}
