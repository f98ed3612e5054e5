/*
 * Pairs the content model with its ePub data sources and holds an optional Book that is set from
 * outside. Each nested AvalonDataSource serves one chunk whose files already sit in a folder, so
 * fetching just hands back that folder.
 */
package com.landeto.avalonSdk.dataSrcImpl

import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.models.abstractions.Content
import com.landeto.avalonSdk.models.spkgv6.Chunk
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.ePubReader.android.models.TransactionState
import java.io.File

abstract class AvalonDataSourceCollection(

    val contents: Content,

    val dataSources: List<EPubDataSource>,

) {

    abstract fun zipFilePath(): String

    private var mBook: Book? = null

    fun book(): Book? = mBook

    fun setBook(book: Book?) {
        mBook = book
    }

    abstract class AvalonDataSource(

        open val chunkFolder: File,

        open val chunk: Chunk

    ) : EPubDataSource() {

        /**
         * Availability follows the transaction state inherited from EPubDataSource, not whether
         * the folder exists.
         */
        override fun isDataAvailable(): Boolean = transactionState == TransactionState.COMPLETE

        override val name: String get() = title

        override val cannotDeleteMessageResId: Int get() = R.string.alert_assignment_chapter_delete_error

        override val firstSpineIndex: Int get() = chunk.spineIndex()

        override val expandedDirectory: File? get() = chunkFolder

        override fun fetch(callbacks: FetchCallbacks) {
           // Succeeds at once with the chunk folder, and nothing is downloaded here.
           callbacks.onSuccess(chunkFolder)
        }

        override fun deleteFetchedData() {
            // Do nothing.
        }

        override fun canDeleteFetchedData(): Boolean {
            // Always false, matching deleteFetchedData doing nothing.
            return false
        }

        open suspend fun downloadChunk(): Throwable? {
            // A null result means success, which is what this default always reports, while a
            // subclass returns the error on failure.
            return null
        }

        private val title: String get() { return chunk.title }

    }

}
