/*
 * Builds one data source per chunk of an assignment's epub package and serves each chunk either
 * from a folder already on disk or by asking the other side of a method channel to download it.
 * create walks the package's chunks in order, giving chunk N the subfolder named N under the given
 * folder and choosing a downloadable or a plain file source for it. Downloadable sources send
 * fetch, delete and cancel requests over the channel held in AvalonSdkPlugin.channelReference and
 * register themselves in DataSourceDownloadInfoStore under their id. They learn of progress only
 * through their downloadProgress property. Both source kinds can be written to and read back from
 * a Parcel, and each Creator must read fields in the order writeToParcel wrote them.
 */
package com.landeto.avalon_sdk_plugin

import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.models.spkgv6.Chunk
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.ePubReader.android.models.EPubDataSource
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * Implementation for the epub with assignment module supplemented data sources
 * to download an epub reading-module chapter file and handle local file if exists.
 */
class AssignmentDataSourceCollection(smartPackage: SmartPackage, dataSrcs: MutableList<EPubDataSource>,
                                     private val fileName: String?) :
        AvalonDataSourceCollection(smartPackage, dataSrcs) {

    override fun zipFilePath(): String {
        // Without a folder (the launch gave no assignment folder path) the path is empty.
        return fileName ?: ""
    }

    companion object {

        private const val TAG = "AssignmentDataSourceCol"

        /**
         * Returns null, after logging, only when the package is missing; otherwise it sets the
         * asset path provider on the package before building sources. With a null fileName, dir is
         * null and File(null, "3") resolves to the relative path "3".
         */
        fun create(fileName: String?, assetPathProvider: SmartPackage.AssetPathProvider?, packageContent: SmartPackage?):
                AssignmentDataSourceCollection? {
            if (packageContent == null) {
                LogInstrumentation.e(TAG, "create() found null Package contents")
                return null
            }

            packageContent.assetPathProvider = assetPathProvider
            val dataSrcs = LinkedList<EPubDataSource>()

            val dir: File? = if (fileName != null) {
                File(fileName)
            } else {
                null
            }

            // chunkIndex counts every chunk, downloadable or not, so it matches the position in
            // the list; the third chunk gets folder "2" and id "<publishID>-2".
            var chunkIndex = 0
            // Only the downloadable source whose index equals this value is marked initial, which
            // keeps canDeleteFetchedData false for it.
            val initialChunk = packageContent.computeFirstChunkIndex()

            // With no publish section the list stays empty and the collection has no sources.
            packageContent.publish?.apply {
                for (chunk in chunks) {
                    val fileDataSrc = if (chunk.isDownloadable())
                        DownloadedableDataSource(File(dir, chunkIndex.toString()), chunk, publishID, chunkIndex, initialChunk == chunkIndex)
                     else
                        FileDataSource(File(dir, chunkIndex.toString()), chunk)
                    dataSrcs.add(fileDataSrc)
                    chunkIndex++
                }
            }

            return AssignmentDataSourceCollection(packageContent, dataSrcs.filterNotNull().toMutableList(), fileName)
        }
    }

    /**
     * A chunk source whose files arrive through the channel; its folder counts as ready once it
     * holds more than one entry.
     */
    class DownloadedableDataSource(override val chunkFolder: File, override val chunk: Chunk,
                                   private val publishId: String, private val index: Int,
                                   private val isInitialChunk: Boolean = false) :
            AvalonDataSourceCollection.AvalonDataSource(chunkFolder, chunk), Parcelable {

        /**
         * Key for DataSourceDownloadInfoStore and the chapterId sent over the channel; publishId
         * "abc" with index 4 gives "abc-4".
         */
        val id: String
            get() = "$publishId-$index"

        /**
         * Built fresh on each read, so it carries the chunk's current title and URL; a missing
         * download URL is logged and sent as an empty string.
         */
        private val channelArguments: HashMap<String, String>
            get() {
                val fileUrl = chunk.downloadURL ?: run {
                    LogInstrumentation.e(TAG, "download url is missing for $publishId chunk number $index")
                    ""
                }
                return hashMapOf("url" to fileUrl,
                        "state" to "",
                        "parentId" to publishId,
                        "chapterId" to id,
                        "title" to chunk.title,
                        "chapterNumber" to index.toString())
            }

        /**
         * Every assignment reports the transaction as in progress. A value of -1 then ends it. A
         * value of 100 ends it and calls onSuccess two seconds later, but only if the folder
         * already looks expanded when 100 is set; the delayed block passes expandedDirectory as
         * read when the delay ends. Other values, such as 50, only mark progress.
         */
        var downloadProgress by Delegates.observable(0) { _, _, new ->
            super.onTransactionInProgress()
            if (new == -1) {
                super.onTransactionFinished()
            }
            if (new == 100 && expandedDirectory != null) {
                // Finish the transaction and report success after a short delay.
                Handler(Looper.getMainLooper()).postDelayed({
                    super.onTransactionFinished()
                    fetchCallbacks?.onSuccess(expandedDirectory)
                }, TimeUnit.SECONDS.toMillis(2))
            }
        }

        /**
         * The initial chunk is never offered for deletion; the others are offered only while their
         * folder is expanded.
         */
        override fun canDeleteFetchedData(): Boolean {
            return if (isInitialChunk) {
                false
            } else {
                isDataAvailable()
            }
        }

        /**
         * Deletion is requested only when the folder exists and has at least one entry; this
         * method removes no files itself, it only sends delete_epub_chapter.
         */
        override fun deleteFetchedData() {
            if (chunkFolder.exists()) {
                val items = chunkFolder.list()
                if (!items.isNullOrEmpty()) {
                    val channelReference = AvalonSdkPlugin.channelReference
                    channelReference?.get()?.invokeMethod("delete_epub_chapter", channelArguments)
                }
            }
        }

        /**
         * The order here must match Creator.createFromParcel: folder, chunk, publishId, index,
         * then the initial flag as 1 or 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(chunkFolder)
            dest.writeParcelable(chunk, flags)
            dest.writeString(publishId)
            dest.writeInt(index)
            dest.writeInt(if (isInitialChunk) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<DownloadedableDataSource> {
            override fun createFromParcel(parcel: Parcel): DownloadedableDataSource {
                // Reads fields in write order; any nonzero int restores the flag as true.
                return DownloadedableDataSource(parcel.readSerializable() as File,
                        parcel.readParcelable<Chunk>(DownloadedableDataSource::class.java.classLoader) as Chunk,
                        parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<DownloadedableDataSource?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DownloadedableDataSource> = Creator()
        }

        /**
         * Creates a fresh progress object, publishes it through progress and registers this source
         * under id before the fetch request is sent. If no channel is available, the entry is
         * still added but no request goes out.
         */
        override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
            val dataSrcProgress = DataSourceDownloadProgress()
            progress = dataSrcProgress
            DataSourceDownloadInfoStore.add(id, DataSourceDownloadInfo(this, dataSrcProgress))
            val channelReference = AvalonSdkPlugin.channelReference
            channelReference?.get()?.invokeMethod("fetch_epub_chapter", channelArguments)
        }

        override val expandedDirectory: File? get() {

            if (!chunkFolder.exists()) {
                return null
            }
            val fileList = File(chunkFolder.absoluteFile.toString())
            // More than one entry is required, so an empty folder or one holding a single item
            // counts as not expanded; a folder that cannot be listed counts as zero entries.
            return if (fileList.list()?.size?:0 > 1) {
                chunkFolder
            } else {
                null
            }
        }

        override fun isDataAvailable(): Boolean {
            return expandedDirectory != null
        }

        fun onCancelDownload() {
            val channelReference = AvalonSdkPlugin.channelReference
            channelReference?.get()?.invokeMethod("cancel_chapter_download", channelArguments)
        }

        /**
         * An inner class, so cancel and currentProgress reach this source; currentProgress reads
         * downloadProgress live as its raw integer value.
         */
        inner class DataSourceDownloadProgress : EPubDataSource.DataSrcProgress() {
            override fun cancel() {
                this@DownloadedableDataSource.onCancelDownload()
            }

            override val currentProgress: Double
                get() = this@DownloadedableDataSource.downloadProgress.toDouble()
        }

    }

    /**
     * A Data source that references a chunk-file that is directly on the file system (i.e. no
     * download call will be made.)
     *
     */
    class FileDataSource(override val chunkFolder: File, override val chunk: Chunk) :
            AvalonDataSourceCollection.AvalonDataSource(chunkFolder, chunk), Parcelable {

        /**
         * The chunk's downloadURL is used as a path relative to chunkFolder; folder "dir/2" with
         * URL "ch.xhtml" gives "dir/2/ch.xhtml".
         */
        private val expandedFolder: File = File(chunkFolder, chunk.downloadURL)

        /**
         * Only the folder and chunk are written, in the order the Creator reads them;
         * expandedFolder is recomputed from them in the constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(chunkFolder)
            dest.writeParcelable(chunk, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<FileDataSource> {
            override fun createFromParcel(parcel: Parcel): FileDataSource {
                return FileDataSource(parcel.readSerializable() as File,
                        parcel.readParcelable<Chunk>(FileDataSource::class.java.classLoader) as Chunk)
            }

            override fun newArray(size: Int): Array<FileDataSource?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FileDataSource> = Creator()
        }

        /**
         * Fetch is a no-op for file data sources. The call back always acks success.
         * @param callbacks Success is called while onFailure is never.
         */
        override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
            callbacks.onSuccess(expandedFolder)
        }

        /**
         * Always the folder computed at construction, whether or not it exists on disk.
         */
        override val expandedDirectory: File
            get() = expandedFolder
    }


}
