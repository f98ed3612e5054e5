/*
 * Serves a book whose package is already expanded in a folder, so there is nothing to download or
 * clean up. The folder is checked again on every read, so availability and fetch depend on it
 * still being a directory at that moment. Fetch answers at once through the callbacks. The Parcel
 * form is the name followed by the folder, and CREATOR reads them back in that same order.
 */
package com.landeto.ePubReader.android.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** A package that is already expanded on disk: nothing to fetch and nothing to delete. */
class ExpandedFileDataSource(override val name: String?, private val directory: File) : EPubDataSource() {

    /**
     * This is null when the folder has been removed or is a plain file, which makes
     * isDataAvailable return false and fetch report a failure.
     */
    override val expandedDirectory: File?
        get() = directory.takeIf { it.isDirectory }

    override fun isDataAvailable(): Boolean = expandedDirectory != null

    override fun canDeleteFetchedData(): Boolean = false

    override fun deleteFetchedData() {
        // Nothing was fetched, so nothing is deleted.
    }

    override fun fetch(callbacks: FetchCallbacks) {
        val dir = expandedDirectory
        if (dir != null) callbacks.onSuccess(dir) else callbacks.onFailure(Error("Missing folder ${directory.absolutePath}"))
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeSerializable(directory)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpandedFileDataSource> = object : Parcelable.Creator<ExpandedFileDataSource> {
            // The reads must keep the order that writeToParcel writes: name first, then the
            // folder.
            override fun createFromParcel(parcel: Parcel) =
                ExpandedFileDataSource(parcel.readString(), parcel.readSerializable() as File)

            override fun newArray(size: Int): Array<ExpandedFileDataSource?> = arrayOfNulls(size)
        }
    }
}
