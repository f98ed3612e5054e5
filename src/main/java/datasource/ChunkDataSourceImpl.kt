package datasource

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.readerShellApp.avalon.util.FileExtractor
import com.landeto.readerShellApp.avalon.util.NetworkFileExtractor
import com.landeto.readerShellApp.avalon.util.ZipFileExtractor
import com.landeto.readerShellApp.models.Chunk
import java.io.File

/**
 * One chunk of a publish (a part of a book, or a learning resource) that is downloaded from the
 * chunk's URL into its folder and unpacked there: the archive goes to <folder>/downloadedData
 * (NetworkFileExtractor) and its content to <folder>/ReadyData (ZipFileExtractor), which is the
 * expanded directory the reader serves.
 */
class ChunkDataSourceImpl(
    private val chunk: Chunk,
    private val chunkFolder: File,
    val publishId: String,
    val spineIndex: Int
) : EPubDataSource() {

    override val name: String?
        get() = chunk.title

    override val firstSpineIndex: Int
        get() = spineIndex

    override val expandedDirectory: File?
        get() = expandedDirectory(chunkFolder).takeIf { it.isDirectory }

    override fun isDataAvailable(): Boolean =
        transactionState == TransactionState.COMPLETE && expandedDirectory != null

    override fun canDeleteFetchedData(): Boolean = transactionState != TransactionState.PROCESSING

    /** Removes the downloaded archive and its unpacked content; the next fetch downloads again. */
    override fun deleteFetchedData() {
        chunkFolder.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Downloads and unpacks on a background thread. Progress goes from 0 (started) to 50 (archive
     * downloaded) to 100 (unpacked); a cancel stops it before the next stage.
     */
    override fun fetch(callbacks: FetchCallbacks) {
        val url = chunk.downloadURL
        if (url.isNullOrBlank()) {
            callbacks.onFailure(Error("The chunk '${chunk.title}' of $publishId has no download URL"))
            return
        }
        val fetchProgress = StageProgress()
        progress = fetchProgress
        Thread({
            if (!chunkFolder.isDirectory) chunkFolder.mkdirs()
            val extractor: FileExtractor = NetworkFileExtractor(ZipFileExtractor(chunkFolder.absolutePath))
            val downloaded = extractor.extractFile(url)
            if (!downloaded.didSucceed()) {
                fail(callbacks, downloaded.error)
                return@Thread
            }
            if (fetchProgress.isCancelled) {
                // The container that cancelled has already reported the cancellation.
                downloaded.file?.delete()
                return@Thread
            }
            fetchProgress.update(this, HALF)

            val unpacked = ZipFileExtractor(chunkFolder.absolutePath).extract(downloaded.file.absolutePath)
            // The archive is not needed once it is unpacked (or failed to unpack).
            downloaded.file.delete()
            if (unpacked == null || !unpacked.didSucceed()) {
                fail(callbacks, unpacked?.error)
                return@Thread
            }
            fetchProgress.update(this, COMPLETE)
            callbacks.onSuccess(expandedDirectory)
        }, "chunk-$publishId-$spineIndex").start()
    }

    private fun fail(callbacks: FetchCallbacks, error: Throwable?) {
        Log.e(TAG, "Fetching chunk $spineIndex of $publishId failed", error)
        // A partly unpacked folder must not count as on disk later.
        expandedDirectory(chunkFolder).deleteRecursively()
        callbacks.onFailure(Error(error?.message ?: "Fetching chunk $spineIndex of $publishId failed", error))
    }

    /** Progress by stage, reported to the transaction listeners at each stage. */
    private class StageProgress : DataSrcProgress() {
        @Volatile
        override var currentProgress: Double = 0.0
            private set

        @Volatile
        var isCancelled = false
            private set

        fun update(dataSource: ChunkDataSourceImpl, value: Double) {
            currentProgress = value
            dataSource.onTransactionInProgress()
        }

        override fun cancel() {
            isCancelled = true
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(chunk)
        dest.writeSerializable(chunkFolder)
        dest.writeString(publishId)
        dest.writeInt(spineIndex)
    }

    companion object {
        private const val TAG = "ChunkDataSourceImpl"
        private const val HALF = 50.0
        private const val COMPLETE = 100.0

        /** Where the content of a chunk downloaded into chunkFolder is unpacked. */
        @JvmStatic
        fun expandedDirectory(chunkFolder: File): File =
            NetworkFileExtractor(ZipFileExtractor(chunkFolder.absolutePath)).finalDestinationFolder()

        @JvmField
        val CREATOR: Parcelable.Creator<ChunkDataSourceImpl> = object : Parcelable.Creator<ChunkDataSourceImpl> {
            override fun createFromParcel(parcel: Parcel) = ChunkDataSourceImpl(
                parcel.readSerializable() as Chunk,
                parcel.readSerializable() as File,
                parcel.readString()!!,
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<ChunkDataSourceImpl?> = arrayOfNulls(size)
        }
    }
}
