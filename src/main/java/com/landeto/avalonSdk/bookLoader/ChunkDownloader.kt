package com.landeto.avalonSdk.bookLoader

/**
 * Downloads a smart book content
 */
interface ChunkDownloader {
    /**
     * Implementations report completion through Client.onChunksDownloaded.
     */
    suspend fun download(chunksToDownload: List<Int>)

    /**
     * SmartBookLoader implements this to build its book.
     */
    interface Client {

        /**
         * Called when the chunk download has finished; error is null on success.
         */
        fun onChunksDownloaded(error: Throwable?)
    }
}
