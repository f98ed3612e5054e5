/*
 * Expands a zip book file into a folder on a background thread and reports the outcome to an
 * UnzipDataSource. doInBackground copies the entries one by one and updates currentProgress.
 * onProgressUpdate, onPostExecute and onCancelled then run on the main thread and call back into
 * the data source. Set dataSrc, compressedPath and expandPath before execute.
 */
package com.landeto.ePubReader.android.internal

import android.os.AsyncTask
import com.landeto.ePubReader.android.models.UnzipDataSource
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Expands a book file (a zip) into expandPath in the background, then tells the data source's
 * fetch callbacks how it went. Entries that would land outside expandPath are refused.
 */
@Suppress("DEPRECATION")
class UnzipTask : AsyncTask<Void, Double, Throwable?>() {

    var dataSrc: UnzipDataSource? = null
    var compressedPath: String? = null
    var expandPath: String? = null

    /** Percent of the compressed file read so far. */
    @Volatile
    var currentProgress: Double = 0.0
        private set

    /**
     * Returns the failure instead of throwing it, and returns null on success, so onPostExecute
     * knows which callback to make.
     */
    override fun doInBackground(vararg params: Void?): Throwable? {
        val source = compressedPath?.let { File(it) } ?: return IOException("No file to expand")
        val target = expandPath?.let { File(it) } ?: return IOException("No folder to expand into")
        return try {
            // At least 1, so an empty book file causes no division by zero in the progress figure.
            val total = source.length().coerceAtLeast(1)
            val base = target.canonicalFile
            FileInputStream(source).use { fileIn ->
                ZipInputStream(fileIn.buffered()).use { zip ->
                    var entry = zip.nextEntry
                    // A cancel stops the loop between entries; the entry being copied finishes
                    // first.
                    while (entry != null && !isCancelled) {
                        val out = File(base, entry.name).canonicalFile
                        // The separator makes a sibling folder such as book2 fail against the base
                        // folder book. An entry named ../x resolves to the parent of book and is
                        // refused.
                        if (!out.path.startsWith(base.path + File.separator)) {
                            throw IOException("Entry outside the target folder: ${entry.name}")
                        }
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            out.parentFile?.mkdirs()
                            out.outputStream().use { zip.copyTo(it) }
                        }
                        // Measured on the raw file position, which runs ahead of the entries
                        // because of buffering. For example, 5 MB read of a 20 MB file gives 25.0.
                        currentProgress = (fileIn.channel.position() * 100.0 / total).coerceAtMost(100.0)
                        publishProgress(currentProgress)
                        entry = zip.nextEntry
                    }
                }
            }
            null
        } catch (e: IOException) {
            LogInstrumentation.e(TAG, "Could not expand $compressedPath", e)
            // Removes the half-expanded folder so no partial book is left behind.
            target.deleteRecursively()
            e
        }
    }

    /**
     * The values are ignored; listeners read currentProgress instead.
     */
    override fun onProgressUpdate(vararg values: Double?) {
        dataSrc?.onTransactionInProgress()
    }

    override fun onPostExecute(result: Throwable?) {
        val source = dataSrc ?: return
        if (result == null) {
            currentProgress = 100.0
            // With no fetch callbacks, the data source is told directly that the transaction
            // finished.
            source.fetchCallbacks?.onSuccess(expandPath?.let { File(it) }) ?: source.onTransactionFinished()
        } else {
            source.fetchCallbacks?.onFailure(Error(result.message, result)) ?: source.onTransactionCancelled()
        }
    }

    override fun onCancelled(result: Throwable?) {
        expandPath?.let { File(it).deleteRecursively() }
        dataSrc?.onTransactionCancelled()
    }

    companion object {
        private const val TAG = "UnzipTask"
    }
}
