package com.landeto.avalonSdk.bookLoader

import android.content.Context
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.util.ContextProvider
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a data source collection, fetches the first chunk if needed, then builds the book from
 * subclass-supplied data sources.
 */
abstract class SmartBookLoader(
    val assignmentType: AVAssignmentType,
    private val contextProvider: ContextProvider): ChunkDownloader.Client {

    /**
     * Fetches nothing: reports success to the client immediately, inside download().
     */
    class DefaultChunkDownloader(private val client: ChunkDownloader.Client): ChunkDownloader {
        override suspend fun download(chunksToDownload: List<Int>) {
            client.onChunksDownloaded(null)
        }
    }

    private var dataSourceCollection: AvalonDataSourceCollection? = null

    /**
     * Called after the book has been created, so that clients can apply a common configuration
     * of the book and its contents.
     *
     * @param book The newly created book
     */
    abstract fun initializeBook(book: Book)

    /**
     * Runs on Dispatchers.IO. The field is assigned before any download because onChunksDownloaded
     * reads it; with the default downloader that callback runs here, before initializeCollection.
     */
    suspend fun execute(): AvalonDataSourceCollection? {
        return withContext(Dispatchers.IO) {
            dataSourceCollection = loadBook()
            dataSourceCollection?.let { collection ->
                // download our initial chunks
                val downloader = createChunkDownloader(collection, this@SmartBookLoader)
                val firstChunk = collection.contents.computeFirstChunkIndex()
                // A missing data source at that index counts as unavailable and triggers a
                // download.
                if (dataSourceCollection?.dataSources?.getOrNull(firstChunk)?.isDataAvailable() != true) {
                    downloader.download(listOf(firstChunk))
                }

                initializeCollection(collection)
                return@withContext dataSourceCollection
            }

            null
        }
    }

    private fun initializeCollection(dataSourceCollection: AvalonDataSourceCollection?) {
        dataSourceCollection?.let {
            // A bookless published collection gets no book; every other case builds one.
            if (it.contents.hasPublish && it.contents.isBookless) {
                it.setBook(null)
            } else {
                // create our book
                val book = Book(it.dataSources)
                book.searchDir = it.contents.searchDirectory
                book.bookTitle = NativeGlue.getTitle(book.containerRef)
                book.bookAuthor = NativeGlue.getCreator(book.containerRef)

                // Set before initializeBook; limits are then computed from whatever book the
                // collection holds.
                it.setBook(book)

                initializeBook(book)

                // compute assignment limits
                it.book()?.let { book ->
                    it.contents.computeAssignmentLimits(book)
                }
            }
        }
    }

    /**
     * Client-defined method for data source collection creation
     *
     * @param context Context
     * @return AvalonDataSourceCollection
     */
    abstract fun createDataSources(context: Context): AvalonDataSourceCollection

    /**
     * Create a chunk downloader that the book loader will use to download the book contents. Override if necessary, otherwise default implementation that notifies this loader of chunk download completion will be used.
     *
     * @param dataSourceCollection - the source for the sections to download
     * @param client - The client to notify on download completion.
     */
    open fun createChunkDownloader(dataSourceCollection: AvalonDataSourceCollection, client: ChunkDownloader.Client): ChunkDownloader {
        // The default downloader reports back to this loader.
        return DefaultChunkDownloader(this)
    }

    private suspend fun loadBook(): AvalonDataSourceCollection {
        return withContext(Dispatchers.IO) {
            // clients can override createDataSources() to provide their own implementation of data sources
            createDataSources(contextProvider.context)
        }
    }

    /**
     * A non-null error leaves the collection unchanged. A book is built only for published,
     * non-bookless contents, possibly on the downloader's thread.
     */
    override fun onChunksDownloaded(error: Throwable?) {
        if (error == null) {
            dataSourceCollection?.let {
                if (!it.contents.hasPublish || it.contents.isBookless) {
                    it.setBook(null)
                } else {
                    // create our book
                    val book = Book(it.dataSources)
                    book.searchDir = it.contents.searchDirectory
                    book.bookTitle = NativeGlue.getTitle(book.containerRef)
                    book.bookAuthor = NativeGlue.getCreator(book.containerRef)

                    it.setBook(book)

                    initializeBook(book)

                    // compute assignment limits
                    it.book()?.let { book ->
                        it.contents.computeAssignmentLimits(book)
                    }
                }
            }
        }
    }
}
