package com.landeto.ePubReader.android.models

import android.os.Parcel
import android.os.Parcelable
import com.landeto.ePubReader.android.models.parceler.SeekBarEntryParceler

/**
 * A place the reader left, kept so the seek bar can return to it: its package (when known), its
 * location (a CFI string) and the page path. Two entries are equal when location and path are.
 */
class SeekBarEntry(
    val dataSourceContainer: DataSourceContainer?,
    val cfiStringRep: String?,
    val path: String?
) : Parcelable {

    constructor(cfiStringRep: String?, path: String?) : this(null, cfiStringRep, path)

    val epubDataSource: EPubDataSource?
        get() = dataSourceContainer?.dataSource

    override fun equals(other: Any?): Boolean =
        other is SeekBarEntry && other.cfiStringRep == cfiStringRep && other.path == path

    override fun hashCode(): Int = 31 * (cfiStringRep?.hashCode() ?: 0) + (path?.hashCode() ?: 0)

    override fun describeContents(): Int = parceler.describeContents(this)

    override fun writeToParcel(dest: Parcel, flags: Int) = parceler.writeToParcel(this, dest, flags)

    companion object {
        private val parceler = SeekBarEntryParceler()

        @JvmField
        val CREATOR: Parcelable.Creator<SeekBarEntry> = parceler.creator
    }
}
