/*
 * Describes an EPUB chunk by download URL, title and CFI, and can resolve that CFI to a spine
 * index. Its Parcel form writes URL, title and cfi in that order; only the URL may be read back as
 * null.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.models.abstractions.EpubChunk
import com.landeto.avalonSdk.util.CfiHandle

open class Chunk(override var downloadURL: String?, override val title: String, val cfi: String) : EpubChunk, Parcelable {
    //region Parcel Implementation
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(downloadURL)
        parcel.writeString(title)
        parcel.writeString(cfi)
    }


    companion object CREATOR : Parcelable.Creator<Chunk> {
        override fun createFromParcel(parcel: Parcel): Chunk {
            // The read order must match writeToParcel; the URL is read as nullable because the
            // property allows null, while title and cfi are asserted non-null.
            return Chunk(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Chunk?> {
            return arrayOfNulls(size)
        }
    }
    //endregion

    fun isDownloadable() : Boolean {
        // Any URL starting with "http" counts, which includes "https" ones; a null URL returns
        // false.
        return downloadURL?.startsWith("http") ?: false
    }

    fun spineIndex() : Int {
        // Unlike AvalonSelectedContent, an empty cfi still goes to the parser; use closes the
        // handle after reading, and a null result becomes -1.
        val handle = CfiHandle.fromCfiString(cfi)
        return handle.use { it?.getSpineIndex() } ?: -1
    }
}
