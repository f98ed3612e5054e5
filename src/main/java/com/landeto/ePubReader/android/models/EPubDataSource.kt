package com.landeto.ePubReader.android.models

import android.os.Parcelable
import com.landeto.ePubReader.android.internal.TransactionCallback
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One part (package) of a book and how its content gets onto disk. Subclasses say where the
 * expanded content lives and how to fetch it; this class tracks the transaction state and tells
 * its listeners about each change.
 */
abstract class EPubDataSource : Parcelable {

    /** Told once a fetch ends. */
    interface FetchCallbacks {
        fun onSuccess(expandedDirectory: File?)

        fun onFailure(error: Error)
    }

    /** The progress of a running fetch, which may be cancelled. */
    abstract class DataSrcProgress {
        abstract val currentProgress: Double

        abstract fun cancel()
    }

    /** The data source's title. */
    abstract val name: String?

    /** The folder holding the expanded package, or null while it is not on disk. */
    abstract val expandedDirectory: File?

    /** Where the package's spine begins in the book, when its source says; -1 when not. */
    open val firstSpineIndex: Int
        get() = -1

    /** The message shown when the fetched data cannot be deleted; -1 for none. */
    open val cannotDeleteMessageResId: Int
        get() = -1

    abstract fun isDataAvailable(): Boolean

    abstract fun canDeleteFetchedData(): Boolean

    abstract fun deleteFetchedData()

    /** Starts getting the content; the callbacks are told when it is done. */
    abstract fun fetch(callbacks: FetchCallbacks)

    var transactionState: TransactionState = TransactionState.NOT_STARTED
        private set

    /** The running fetch's progress, if a subclass reports one. */
    var progress: DataSrcProgress? = null

    /**
     * The callbacks of the fetch that beginTransaction started; whatever does the fetching tells
     * them how it ended.
     */
    var fetchCallbacks: FetchCallbacks? = null
        private set

    private val listeners = CopyOnWriteArrayList<TransactionCallback>()

    fun addTransactionCallback(callback: TransactionCallback) {
        if (!listeners.contains(callback)) listeners.add(callback)
    }

    fun removeTransactionCallback(callback: TransactionCallback) {
        listeners.remove(callback)
    }

    /**
     * Fetches the content unless it is already on disk or being fetched. The transaction is in
     * progress until the fetch reports; success completes it and failure cancels it.
     */
    fun beginTransaction(callbacks: FetchCallbacks?) {
        if (transactionState == TransactionState.PROCESSING) return
        if (transactionState == TransactionState.COMPLETE && isDataAvailable()) {
            callbacks?.onSuccess(expandedDirectory)
            return
        }
        val wrapped = object : FetchCallbacks {
            override fun onSuccess(expandedDirectory: File?) {
                if (transactionState != TransactionState.COMPLETE) onTransactionFinished()
                callbacks?.onSuccess(expandedDirectory)
            }

            override fun onFailure(error: Error) {
                onTransactionFailed(error.message ?: "")
                callbacks?.onFailure(error)
            }
        }
        fetchCallbacks = wrapped
        onTransactionInProgress()
        fetch(wrapped)
    }

    /** Marks content found on disk (for example from an earlier run) as complete. */
    fun markCompleteIfOnDisk() {
        if (transactionState == TransactionState.NOT_STARTED && expandedDirectory?.isDirectory == true) {
            transactionState = TransactionState.COMPLETE
        }
    }

    open fun onTransactionInProgress() {
        transactionState = TransactionState.PROCESSING
        listeners.forEach { it.onTransactionInProgress() }
    }

    open fun onTransactionFinished() {
        transactionState = TransactionState.COMPLETE
        progress = null
        listeners.forEach { it.onTransactionFinished() }
    }

    open fun onTransactionCancelled() {
        transactionState = TransactionState.NOT_STARTED
        progress = null
        listeners.forEach { it.onTransactionCancelled() }
    }

    open fun onTransactionFailed(userAlert: String) {
        transactionState = TransactionState.NOT_STARTED
        progress = null
        listeners.forEach { it.onTransactionFailed(userAlert, false) }
    }
}
