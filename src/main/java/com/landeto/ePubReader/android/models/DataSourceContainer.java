package com.landeto.ePubReader.android.models;

import android.os.Handler;
import android.os.Looper;

import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback;
import com.landeto.ePubReader.android.internal.TransactionCallback;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One package of a book: its data source, its index in the book and its package ref for
 * NativeGlue. Transaction changes of the data source are passed on to UI listeners on the main
 * thread.
 */
public class DataSourceContainer implements TransactionCallback {

    private final EPubDataSource dataSource;
    private final long ref;
    private int packageIndex;
    private final CopyOnWriteArrayList<DataSourceTransactionCallback> uiListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DataSourceContainer(EPubDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.markCompleteIfOnDisk();
        dataSource.addTransactionCallback(this);
        this.ref = NativeGlue.createPackageRef(() -> dataSource.isDataAvailable() ? dataSource.getExpandedDirectory() : null,
                dataSource.getFirstSpineIndex());
    }

    public EPubDataSource getDataSource() {
        return dataSource;
    }

    /** The package ref that NativeGlue knows this package by. */
    public long getRef() {
        return ref;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public TransactionState getTransactionState() {
        return dataSource.getTransactionState();
    }

    public boolean isDataAvailable() {
        return dataSource.isDataAvailable();
    }

    /** Progress of the running fetch (0 to 100), or 0 when none reports progress. */
    public double getTransactionProgress() {
        EPubDataSource.DataSrcProgress progress = dataSource.getProgress();
        return progress == null ? 0.0 : progress.getCurrentProgress();
    }

    /** Absolute path of the expanded package, or null while it is not on disk. */
    public String getExpandedFileAbsPath() {
        File dir = dataSource.getExpandedDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    public String getDataSrcTitle() {
        return dataSource.getName();
    }

    /** Starts fetching the package unless it is on disk or already being fetched. */
    public void fetch() {
        dataSource.beginTransaction(null);
    }

    /** Fetches (downloads and expands) the package; the same as fetch(). */
    public void expandEpub() {
        fetch();
    }

    /** Cancels a running fetch. */
    public void cancelDownload() {
        EPubDataSource.DataSrcProgress progress = dataSource.getProgress();
        if (progress != null) {
            progress.cancel();
        }
        if (dataSource.getTransactionState() == TransactionState.PROCESSING) {
            dataSource.onTransactionCancelled();
        }
    }

    public void addTransactionStateUIListener(DataSourceTransactionCallback listener) {
        if (!uiListeners.contains(listener)) {
            uiListeners.add(listener);
        }
    }

    public void removeTransactionStateUIListener(DataSourceTransactionCallback listener) {
        uiListeners.remove(listener);
    }

    @Override
    public void onTransactionInProgress() {
        mainHandler.post(() -> {
            for (DataSourceTransactionCallback l : uiListeners) l.onTransactionInProgress(this);
        });
    }

    @Override
    public void onTransactionFinished() {
        mainHandler.post(() -> {
            for (DataSourceTransactionCallback l : uiListeners) l.onTransactionFinished(this);
        });
    }

    @Override
    public void onTransactionCancelled() {
        mainHandler.post(() -> {
            for (DataSourceTransactionCallback l : uiListeners) l.onTransactionCancelled(this);
        });
    }

    @Override
    public void onTransactionFailed(String userAlert, boolean shouldCloseBook) {
        onTransactionCancelled();
    }
}
