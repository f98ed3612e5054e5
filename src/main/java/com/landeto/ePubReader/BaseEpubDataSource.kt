/*
 * Extends EPubDataSource with an integer download percentage. Every assignment marks the
 * transaction in progress. A value of -1 ends it. A value of 100, once an expanded directory
 * exists, ends it two seconds later on the main looper and reports success with that directory.
 * The inner progress class reads this value and sends cancellation to the subclass.
 */
package com.landeto.epubreader

import android.os.Handler
import android.os.Looper
import com.landeto.ePubReader.android.models.EPubDataSource
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

abstract class BaseEpubDataSource : EPubDataSource() {

    abstract val id: String

    var downloadProgress: Int by Delegates.observable(0) { _, _, newValue ->
        onTransactionInProgress()

        // -1 ends the transaction without calling success, while values such as 40 only signal
        // progress.
        if (newValue == -1) {
            onTransactionFinished()
        }

        if (newValue == 100 && expandedDirectory != null) {
            // wait two seconds before finishing the transaction and reporting success
            Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
                override fun run() {
                    onTransactionFinished()
                    fetchCallbacks?.onSuccess(expandedDirectory)
                }
            }, TimeUnit.SECONDS.toMillis(2))
        }
    }

    abstract fun onCancelDownload();

    inner class DataSourceDownloadProgress : DataSrcProgress() {

        override fun cancel() {
            this@BaseEpubDataSource.onCancelDownload()
        }

        override val currentProgress: Double
            get() = this@BaseEpubDataSource.downloadProgress.toDouble()
    }


    companion object {
        private val TAG = EPubDataSource::class.java.simpleName
    }
}
