/*
 * Builds a reader data-source collection from a smart package by turning each publish chunk into a
 * source. Each source either downloads and unzips its content on demand or points at a folder
 * already on disk. create() attaches the asset path provider, gives each chunk a "chunk_<index>"
 * folder under the base path, and starts a one-time search metadata download into a "search"
 * folder. DownloadableDataSource.fetch runs a main-scope coroutine that downloads on the IO
 * dispatcher, reports to the fetch callbacks and cancels itself on a logout bus event. Both source
 * kinds write folder and chunk to a Parcel in the order their CREATOR reads them.
 */
package com.landeto.readerShellApp.avalon

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection.AvalonDataSource
import com.landeto.avalonSdk.models.spkgv6.Chunk
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.util.NetworkFileExtractor
import com.landeto.readerShellApp.avalon.util.ZipFileExtractor
import datasource.ChunkDataSourceImpl
import com.squareup.otto.Subscribe
import events.LogoutEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.PublishFetcher
import publishing.PublishRepository
import search.SearchMetadataDownloader
import java.io.File
import java.util.LinkedList

/**
 * A package without a publish produces an instance with an empty zip path and no sources.
 */
class AssignmentDataSourceCollection(
    smartPackage: SmartPackage,
    private val filename: String,
    dataSrcs: List<EPubDataSource>
) : AvalonDataSourceCollection(smartPackage, dataSrcs) {

    override fun zipFilePath(): String {
        return filename
    }

    companion object {
        private val TAG = AssignmentDataSourceCollection::class.java.simpleName

        private const val SEARCH_DATA_FILE_EXTENSION = ".zip"
        private const val SEARCH_DOWNLOAD_TAG = "search_download"

        /**
         * Returns null only when no package contents are given. Otherwise the package itself is
         * changed (asset path provider, search directory) before the collection is built, so
         * callers see those fields set on the same object.
         */
        fun create(
            filename: String,
            assetPathProvider: SmartPackage.AssetPathProvider?,
            packageContents: SmartPackage?
        ): AssignmentDataSourceCollection? {
            if (packageContents == null) {
                Log.e(TAG, "create() found null Package contents")
                return null
            }

            packageContents.assetPathProvider = assetPathProvider

            if (!packageContents.hasPublish) {
                return AssignmentDataSourceCollection(packageContents, "", ArrayList())
            }

            // Sources keep chunk order, so the i-th source matches the i-th chunk and its folder;
            // for example, chunk 2 under base "/data/x" uses "/data/x/chunk_2".
            val sources = LinkedList<AvalonDataSource>()
            val chunkFolderBase = File(filename)

            val publish = packageContents.publish
            publish?.chunks?.forEachIndexed { i, chunk ->
                val chunkFolder = File(chunkFolderBase, "chunk_$i")
                // Downloadable chunks get a source that fetches and extracts over the network;
                // other chunks are read from a subfolder of their chunk folder named by their
                // download URL.
                val chunkDataSource = if (chunk.isDownloadable()) {
                    DownloadableDataSource(
                        chunkFolder = chunkFolder,
                        chunk = chunk,
                        publishId = publish.publishID
                    )
                }
                else {
                    FileDataSource(chunkFolder, chunk)
                }

                sources.add(chunkDataSource)
            }

            val searchDir = File(filename, "search")
            // This is set before the directory check, so the package names the search folder even
            // when the directory cannot be created.
            packageContents.searchDirectory = searchDir

            // mkdir makes an empty directory, so the metadata download below starts only when the
            // directory holds no files yet.
            if (searchDir.exists() || searchDir.mkdir()) {
                if (searchDir.listFiles()?.isNotEmpty() != true) {
                    packageContents.publish?.let {
                        // The file name joins the tag, the publish ID and the extension, so
                        // publish "42" downloads to "search/search_download42.zip"; the tag plus
                        // the ID also names the downloader.
                        val filePath = File(
                            searchDir,
                            SEARCH_DOWNLOAD_TAG + it.publishID + SEARCH_DATA_FILE_EXTENSION
                        )
                        SearchMetadataDownloader(
                            SEARCH_DOWNLOAD_TAG + it.publishID,
                            it.searchMetadataURL,
                            filePath,
                            packageContents.title
                        ).start()
                    }
                }
            }
            return AssignmentDataSourceCollection(packageContents, filename, sources)
        }

    }

    class DownloadableDataSource(
        override val chunkFolder: File,
        override val chunk: Chunk,
        private val publishId: String
    ) : AvalonDataSource(chunkFolder, chunk) {

        override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
            // Each call builds a new task, so repeated fetches of one chunk each run their own
            // download.
            ChunkDownloadTask(dataSource = this, callbacks = callbacks).execute()
        }

        /**
         * Failures are returned rather than thrown, so the task can pass them to the callbacks.
         * The result is null on success or when the extracted folder already exists.
         */
        override suspend fun downloadChunk(): Throwable? {
            if (!ReaderApplication.isOnline()) {
                return IllegalStateException("No Network connection available.")
            }

            // When the URL is blank or is a chunk URL, the code either rebuilds it by spine index
            // from the stored publish or asks the server for the latest publish.
            val downloadURL = chunk.downloadURL
            if (downloadURL.isNullOrBlank() || PublishRepository.isChunkUrl(downloadURL)) {

                if (PublishRepository.hasPublish(publishId) && chunk.downloadURL.isNullOrEmpty() || !PublishRepository.isChunkUrl(downloadURL)) {
                    chunk.downloadURL = PublishRepository.getChunkUrl(publishId, chunk.spineIndex())
                }
                else {
                    requestPublish()
                }
            }

            val files = NetworkFileExtractor(
                ZipFileExtractor(chunkFolder.absolutePath)
            )

            val destinationFolder = files.finalDestinationFolder()
            // An existing destination folder counts as a finished download and skips the network.
            if (destinationFolder.exists()) {
                return null
            }

            // extract gives no result for a missing URL.
            val result = files.extract(chunk.downloadURL)
                ?: return IllegalStateException("No download URL for chunk '${chunk.title}' of $publishId")
            if (result.didSucceed()) {
                return null

            } else {
                return result.error!!
            }
        }

        /**
         * The repository's requesting flag lets only one request start while it is set. The flag
         * is cleared, and the chunk URL assigned, only inside the fetcher's callback.
         */
        private suspend fun requestPublish() {
            withContext(Dispatchers.IO) {
                if (PublishRepository.isRequesting()) {
                    return@withContext
                }
                PublishRepository.setRequesting(true)

                val publishFetcher = PublishFetcher()
                publishFetcher.requestLatestPublish(publishId) {
                    PublishRepository.savePublish(publishId, it)

                    chunk.downloadURL = PublishRepository.getChunkUrl(publishId, chunk.spineIndex())

                    PublishRepository.setRequesting(false)
                }
            }
        }

        /**
         * The chunk folder is created first if it is missing; mkdir creates only the last path
         * element.
         */
        fun createChunkDataSource(): ChunkDataSourceImpl {
            val chunk = com.landeto.readerShellApp.models.Chunk(this.chunk.title, this.chunk.downloadURL)

            if (!chunkFolder.exists()) {
                chunkFolder.mkdir()
            }

            return ChunkDataSourceImpl(chunk, chunkFolder, publishId, this.chunk.spineIndex())
        }

        /**
         * This is worked out on each read from the chunk folder path, using the same extractor
         * chain as downloadChunk, so both agree on the location.
         */
        override val expandedDirectory: File
            get() {
                val extractor = NetworkFileExtractor(ZipFileExtractor(chunkFolder.absolutePath))
                return extractor.finalDestinationFolder()
            }

        /**
         * Downloads the chunk in the background and reports the result to the callbacks.
         */
        private class ChunkDownloadTask(
            private val dataSource: DownloadableDataSource,
            private val callbacks: EPubDataSource.FetchCallbacks
        ): CoroutineScope by MainScope() {

            /**
             * Registering with the bus lets a logout event reach onUserLogout while the download
             * runs.
             */
            init {
                BusProvider.register(this)
            }

            @Suppress("unused")
            @Subscribe
            fun onUserLogout(event: LogoutEvent) {
                // Cancelling the main-scope job keeps a download that is still running from
                // reaching the callbacks after logout.
                cancel()
                finalize()
            }

            /**
             * Background processing for this task.
             */
            private suspend fun doInBackground() {
                val throwable = withContext(Dispatchers.IO) {
                    dataSource.downloadChunk()
                }

                // Error instances go to onFailure unchanged, while other throwables, such as the
                // IllegalStateException from downloadChunk, are wrapped in an Error first.
                if (throwable == null) {
                    callbacks.onSuccess(dataSource.chunkFolder)
                }
                else if (throwable is Error) {
                    callbacks.onFailure(throwable)
                }
                else {
                    callbacks.onFailure(Error(throwable))
                }

                // Ends the scope and drops the bus registration once the result is delivered, so
                // each task runs once.
                finalize()
            }

            fun execute() {
                launch {
                    doInBackground()
                }
            }

            /**
             * This is reached both after a finished download and on logout, so it is called once
             * in each case.
             */
            fun finalize() {
                coroutineContext.cancel()
                BusProvider.unregister(this)
            }

        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<DownloadableDataSource> = object :
                Parcelable.Creator<DownloadableDataSource> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): DownloadableDataSource {
                    return DownloadableDataSource(
                        chunkFolder = parcel.readSerializable() as File,
                        chunk       = parcel.readParcelable(DownloadableDataSource::class.java.classLoader) as Chunk,
                        publishId   = parcel.readString()!!

                    )
                }

                override fun newArray(size: Int): Array<DownloadableDataSource?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match createFromParcel, which reads the fields by position.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeSerializable(chunkFolder)
            out.writeParcelable(chunk, flags)
            out.writeString(publishId)
        }

    }

    class FileDataSource(
        override val chunkFolder: File,
        override val chunk: Chunk
    ) : AvalonDataSource(chunkFolder, chunk) {

        /**
         * This is resolved once at construction, so the "<chunkFolder>/<downloadURL>" path stays
         * fixed even if the chunk's URL changes later.
         */
        private val expandedFolder: File = File(chunkFolder, chunk.downloadURL)

        /**
         * Succeeds at once with the expanded folder, without checking that it exists.
         */
        override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
            callbacks.onSuccess(this.expandedFolder)
        }

        override val expandedDirectory: File
            get() {
                return this.expandedFolder
            }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<FileDataSource> = object :
                Parcelable.Creator<FileDataSource> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): FileDataSource {
                    return FileDataSource(
                        chunkFolder = parcel.readSerializable() as File,
                        chunk       = parcel.readParcelable(FileDataSource::class.java.classLoader) as Chunk
                    )
                }

                override fun newArray(size: Int): Array<FileDataSource?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeSerializable(chunkFolder)
            out.writeParcelable(chunk, flags)
        }

    }

}
