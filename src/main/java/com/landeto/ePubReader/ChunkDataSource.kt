/*
 * Represents one chapter chunk of a book as a fetchable source. Fetch, delete and cancel are sent
 * to Flutter through the plugin's shared method channel, and a download counts as complete once
 * files appear in an index-named folder under homeDirectory. Progress reaches this instance
 * through DataSourceDownloadInfoStore under the key "bookId-index", which both fetch and
 * construction of an already-downloading chunk register. writeToParcel and Creator must use the
 * same field order.
 */
package com.landeto.epubreader

import android.os.Parcel
import android.os.Parcelable
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.epubreader.models.Chunk
import java.io.File

class ChunkDataSource(var chunk: Chunk, val homeDirectory: File,
                      val parentID: String, val index: Int,
                      val isPackaged: Boolean = false,
                      val publishID: String,
                      val bookId: String) : BaseEpubDataSource(), Parcelable {



    init {

        //check if the chunk is currently marked "downloading" and if so add to download tracker
        if(chunk.isDownloading()) {
            val progress: DataSourceDownloadProgress = DataSourceDownloadProgress()
            this.progress = progress
            DataSourceDownloadInfoStore.addWithInitialProgress(
                getId(true),
                DataSourceDownloadInfo(this, progress),
                chunk.downloadProgressPercentage
            )
        }
    }


    override val id: String
        get() = parentID + "-" + index

    /**
     * With bookId "b7", parentID "p1" and index 3, the full form is "b7-3" and the short form is
     * "p1-3"; the store, fetch and cancel use the full form, and delete uses the short one.
     */
    private fun getId(includeFullBookId: Boolean): String {

        return if(includeFullBookId) {
            "$bookId-$index"
        } else {
            id
        }

    }

    /**
     * chapterId is the id Flutter echoes back in progress calls, so it matches the store key only
     * when includeFullBookId is true.
     */
    private fun getChannelArguments(includeFullBookId: Boolean = false): HashMap<String, String> {
        val id = getId(includeFullBookId);
        return hashMapOf(
            "url" to chunk.downloadURL,
            "state" to "",
            "parentId" to parentID,
            "chapterId" to id, // this value is used to identify chapter.
            "title" to chunk.title,
            "chapterNumber" to index.toString(),
            "publishID" to publishID
        )
    }

    /**
     * Packaged chunks are never deletable; other chunks are deletable only once their data is
     * expanded.
     */
    override fun canDeleteFetchedData(): Boolean {
        return if (isPackaged)
            false
        else
            isDataAvailable();
    }

    override fun deleteFetchedData() {
        // If no channel is registered or the reference has been collected, nothing is sent.
        val channel = EpubreaderPlugin.channelReference?.get()
        channel?.invokeMethod("delete_epub_chapter", getChannelArguments())
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun fetch(callbacks: EPubDataSource.FetchCallbacks) {
        val progress: DataSourceDownloadProgress = DataSourceDownloadProgress()
        this.progress = progress

        // Registration happens before the channel call so that progress reported back under this
        // chapterId finds this instance.
        DataSourceDownloadInfoStore.add(getId(true), DataSourceDownloadInfo(this, progress))

        val channel = EpubreaderPlugin.channelReference?.get()
        channel?.invokeMethod("fetch_epub_chapter", getChannelArguments(true))
    }

    override val cannotDeleteMessageResId: Int
        get() = -1

    override val expandedDirectory: File? get() {
        if (!homeDirectory.exists()) {
            return null;
        }
        val expandedDir = File(homeDirectory.absolutePath + "/" + index);
        val list: Array<String>? = expandedDir.list()
        // The folder needs more than one entry, so a missing folder (list is null, counted as 0)
        // or a single file yields null.
        val dataAvailable = (list?.size ?: 0) > 1
        return if(dataAvailable) { expandedDir } else null
    }

    override val name: String
        get() = this.chunk.title

    override fun isDataAvailable(): Boolean {
        return expandedDirectory != null
    }

    override fun onCancelDownload() {
        val channel = EpubreaderPlugin.channelReference?.get()
        channel?.invokeMethod("cancel_chapter_download", getChannelArguments(true))
    }

    /**
     * Order: chunk fields, home directory as Serializable, parentID, index, isPackaged as 1 or 0,
     * publishID, bookId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        chunk.writeToParcel(dest,flags);
        dest.writeSerializable(this.homeDirectory);
        dest.writeString(parentID);
        dest.writeInt(index);
        dest.writeInt(if(isPackaged) 1 else 0);
        dest.writeString(publishID)
        dest.writeString(bookId)
    }


    companion object {
        private val TAG = ChunkDataSource::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<ChunkDataSource> = Creator()
    }

    class Creator : Parcelable.Creator<ChunkDataSource> {
        override fun createFromParcel(parcel: Parcel): ChunkDataSource {
            // Rebuilding runs init again, so a chunk still marked downloading registers itself in
            // the store once more.
            return ChunkDataSource(Chunk.CREATOR.createFromParcel(parcel),
                parcel.readSerializable() as File, parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0, parcel.readString()!!, parcel.readString()!!
            );
        }

        override fun newArray(size: Int): Array<ChunkDataSource?> {
            return Array<ChunkDataSource?>(size) { null };
        }
    }


}
