/*
 * Describes one downloadable chunk with its title, URL, optional CFI and download percentage, and
 * can pass through a Parcel.
 */
package com.landeto.avalon_sdk_plugin.models

import android.os.Parcel
import android.os.Parcelable

data class Chunk(
    val title: String,
    val downloadURL: String,
    val cfi: String?,
    val downloadProgressPercentage: Int = -1
) : Parcelable {
    
    /**
     * Reads in the order writeToParcel writes; title and downloadURL must be non-null or !!
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
    )
    
    // represents if the download is still in progress
    val isDownloading: Boolean get() = (downloadProgressPercentage in 0..99)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(downloadURL)
        parcel.writeString(cfi)
        parcel.writeInt(downloadProgressPercentage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Chunk> {
        override fun createFromParcel(parcel: Parcel): Chunk {
            return Chunk(parcel)
        }

        override fun newArray(size: Int): Array<Chunk?> {
            return arrayOfNulls(size)
        }
    }
}
