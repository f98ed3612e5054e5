/*
 * Represents an ePub kept as a compressed file that is expanded into its own folder under a given
 * directory. The constructor works out that folder and, if it already exists, exposes it at once
 * as the expanded directory. fetch starts an UnzipTask on the AsyncTask thread pool and wraps it
 * in UnzipDataSrcProgress so callers can poll or cancel it. The transaction callbacks set or clear
 * expandedDirectory, and deletion and availability depend on the inherited transaction state.
 * updatePersistedDownloadedAssetNames keeps a stored set of book names in step with which folders
 * exist on disk.
 */
package com.landeto.ePubReader.android.models

import android.content.Context
import android.os.AsyncTask
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.landeto.ePubReader.android.internal.UnzipTask
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr
import com.landeto.ePubReader.android.models.parceler.UnzipDataSourceParceler
import com.newrelic.agent.android.instrumentation.Instrumented
import java.io.File

@Instrumented
class UnzipDataSource(val compressedSrcFile: File?, locationToExpand: File, override val name: String?) : EPubDataSource(), Parcelable {

    /**
     * Starts as the parent directory passed in, but when a source file is given, init replaces it
     * with the per-book subfolder, so every later use (delete, fetch, existence checks) targets
     * that subfolder.
     */
    var locationToExpand: File
        private set
    /**
     * Base name of the source file; it is both the subfolder name and the entry kept in the
     * persisted asset-name set, and stays null when there is no source file.
     */
    private var dataSrcFileName: String? = null
    /**
     * Set only when the folder already exists at construction or a transaction finishes, and
     * cleared on cancel or delete.
     */
    override var expandedDirectory: File? = null
        private set

    /**
     * Replaced on every fetch, so it refers only to the most recent task.
     */
    private var dataSrcTransactionTask: UnzipTask? = null

    init {
        this.locationToExpand = locationToExpand
        // The target folder is named after the source file up to the first dot, or the whole name
        // without one. For example, "/sdcard/x/book.v2.epub" under "/data/books" expands into
        // "/data/books/book".
        if (compressedSrcFile != null) {
            val path = compressedSrcFile.absolutePath
            if (!TextUtils.isEmpty(path)) {
                if (path.contains(File.separator)) {
                    val lastSeparatorIndex = path.lastIndexOf(File.separator)
                    val srcFileName = path.substring(lastSeparatorIndex + 1, path.length)
                    if (srcFileName.contains(".")) {
                        dataSrcFileName = srcFileName.substring(0, srcFileName.indexOf("."))
                    } else {
                        dataSrcFileName = srcFileName
                    }
                } else {
                    // With no separator in the path, the whole path is used as the name, extension
                    // included.
                    dataSrcFileName = path
                }
            } else {
                dataSrcFileName = path
            }
            this.locationToExpand = File(this.locationToExpand.absolutePath, dataSrcFileName)
            // A folder left by an earlier expansion is exposed without fetching again, though
            // isDataAvailable still depends on the transaction state.
            if (this.locationToExpand.exists()) {
                expandedDirectory = this.locationToExpand
            }
        }
    }

    override fun canDeleteFetchedData(): Boolean {
        // Deletion is allowed only once a transaction has reached COMPLETE, not while one is
        // running or after a cancel.
        return transactionState == TransactionState.COMPLETE
    }

    override fun deleteFetchedData() {
        // Removes only the per-book subfolder and ignores the Boolean result, so a partial delete
        // goes unreported.
        locationToExpand.deleteRecursively()
        expandedDirectory = null
    }

    override fun describeContents(): Int {
        return parceler.describeContents(this)
    }

    /**
     * A null source file is reported through the callbacks immediately and no task is started;
     * otherwise the callbacks are not passed on here.
     */
    override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
        if (compressedSrcFile == null) {
            callbacks.onFailure(Error("Missing source file."))
        } else {
            val compressedPath = compressedSrcFile.absolutePath
            val expandPath = this.locationToExpand.absolutePath
            val task = UnzipTask().apply {
                this.dataSrc = this@UnzipDataSource
                this.compressedPath = compressedPath
                this.expandPath = expandPath
            }
            dataSrcTransactionTask = task
            // Progress is assigned before the task is executed, so observers can read it from the
            // moment the task starts.
            progress = UnzipDataSrcProgress(task)
            // The thread pool executor lets several expansions run in parallel instead of queueing
            // on AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun isDataAvailable(): Boolean {
        // Based on transaction state alone, so a folder found on disk at construction does not
        // count as available by itself.
        return this.canDeleteFetchedData()
    }

    override fun onTransactionCancelled() {
        // Cancelling clears the reference but leaves any partly expanded files on disk.
        expandedDirectory = null
        super.onTransactionCancelled()
    }

    override fun onTransactionFinished() {
        expandedDirectory = locationToExpand
        super.onTransactionFinished()
    }

    override fun onTransactionInProgress() {
        super.onTransactionInProgress()
    }

    /**
     * Example: if "book" is stored but the folder is gone, it is removed; if the folder exists but
     * "book" is missing, it is added.
     */
    fun updatePersistedDownloadedAssetNames(context: Context) {
        val assetNamesPreference = ReaderPreferencesMgr.getDownloadedAssetNames(context)
        @Suppress("UNCHECKED_CAST")
        val defaultValues = assetNamesPreference.defaultValue as Set<String>?
        val preferences = assetNamesPreference.preferences
        val key = assetNamesPreference.key
        val downloadedAssetNames = preferences.getStringSet(key, defaultValues)

        // When the stored set is null or empty nothing changes, so this method never adds the
        // first name.
        if (downloadedAssetNames != null && downloadedAssetNames.isNotEmpty()) {
            if (downloadedAssetNames.contains(dataSrcFileName) && !locationToExpand.exists()) {
                // A new HashSet is built because the set returned by getStringSet must not be
                // modified in place.
                val newStringSet = HashSet(preferences.getStringSet(key, defaultValues)!!)
                newStringSet.remove(dataSrcFileName)
                assetNamesPreference.putValue(newStringSet)
            }
            // Both checks read the same snapshot and exclude each other, so at most one write
            // happens per call.
            if (!downloadedAssetNames.contains(dataSrcFileName) && locationToExpand.exists()) {
                val newStringSet = HashSet(preferences.getStringSet(key, defaultValues)!!)
                newStringSet.add(dataSrcFileName)
                assetNamesPreference.putValue(newStringSet)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        parceler.writeToParcel(this, dest, flags)
    }

    companion object {
        private val parceler = UnzipDataSourceParceler()

        private val TAG = "UnzipDataSource"

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up to rebuild the object
         * from a Parcel.
         */
        @JvmField
        val CREATOR = parceler.creator
    }

    inner class UnzipDataSrcProgress(private val dataSrcTransactionTask: UnzipTask) : EPubDataSource.DataSrcProgress() {

        override val currentProgress: Double
            get() = dataSrcTransactionTask.currentProgress

        override fun cancel() {
            // Passing true allows the running task's thread to be interrupted.
            dataSrcTransactionTask.cancel(true)
        }
    }
}
