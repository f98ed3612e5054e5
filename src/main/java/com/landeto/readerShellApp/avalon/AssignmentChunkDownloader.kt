package com.landeto.readerShellApp.avalon

import com.landeto.avalonSdk.bookLoader.ChunkDownloader
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.ePubReader.android.utils.BusProvider
import com.squareup.otto.Subscribe
import events.LogoutEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressWarnings("EmptyFunctionBlock", "LongMethod")
class AssignmentChunkDownloader(
    private val dataSourceCollection: AvalonDataSourceCollection,
    private val client: ChunkDownloader.Client
) : ChunkDownloader {
    private var downloadCount = 0
    private var lastError: Throwable? = null
    /**
     * Synchronized because every task reports here. The listener gets one call per request: the
     * first error, or null once the count reaches zero.
     */
    @Synchronized
    private fun onChunkDownloadFinished(exception: Throwable?) {
        --downloadCount
        if (lastError != null) {
            // If we've already called onChunksDownloaded with an exception, do not call it again for this request.
            return
        }
        // After the first failure, later completions only decrement the count.
        if (exception != null) {
            lastError = exception
            client.onChunksDownloaded(exception)
        } else if (downloadCount == 0) {
            client.onChunksDownloaded(null)
        }
    }

    override suspend fun download(chunksToDownload: List<Int>) {
        // The count is set before any task starts. With an empty list no task runs and the
        // listener is not called.
        downloadCount = chunksToDownload.size
        lastError = null
        // AssignmentDataSourceCollection.create builds the sources as a mutable list.
        val dataSources = dataSourceCollection.dataSources as MutableList<EPubDataSource>
        for (i in 0 until dataSources.size) {
            if (chunksToDownload.contains(i) && dataSources[i] is AvalonDataSourceCollection.AvalonDataSource) {
                val dataSource = dataSources[i] as AvalonDataSourceCollection.AvalonDataSource
                // execute suspends until this chunk finishes, so the chunks download one after
                // another.
                ChunkDownloadTask(this@AssignmentChunkDownloader, dataSource).execute()
            } else if (dataSources[i] is AssignmentDataSourceCollection.DownloadableDataSource) {
                // Replace a data source that is not downloaded here with its chunk data source
                val downloadableDataSource = dataSources[i] as AssignmentDataSourceCollection.DownloadableDataSource
                dataSources[i] = downloadableDataSource.createChunkDataSource()
            }
        }
    }

    private class ChunkDownloadTask(
        private val chunkDownloader: AssignmentChunkDownloader,
        private val dataSource: AvalonDataSourceCollection.AvalonDataSource
    ) {

        suspend fun execute() {
            // Unregistered either when the download completes or when a logout event arrives. The
            // bus is the main thread's; the download runs on the caller's thread.
            withContext(Dispatchers.Main) { BusProvider.register(this@ChunkDownloadTask) }
            val exception = dataSource.downloadChunk()
            chunkDownloader.onChunkDownloadFinished(exception)
            withContext(Dispatchers.Main) { onComplete() }
        }

        fun onComplete() {
            BusProvider.unregister(this)
        }

        @Subscribe
        fun onUserLogout(event: LogoutEvent) {
            onComplete()
        }
    }
}
