/*
 * Parcelable value for one chunk with a title, download URL, location string and download
 * progress; CREATOR must read the four fields in the same order writeToParcel writes them.
 */
package com.landeto.epubreader.models

import android.os.Parcel
import android.os.Parcelable

data class Chunk(
  val title: String,
  val downloadURL: String,
  val cfi: String,
  val downloadProgressPercentage: Int = -1,
) : Parcelable {
  override fun describeContents(): Int = 0

  /**
   * Progress 0 to 99 counts as downloading; the default -1 and values of 100 or more do not.
   */
  fun isDownloading(): Boolean = downloadProgressPercentage in 0..99

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(title)
    writeString(downloadURL)
    writeString(cfi)
    writeInt(downloadProgressPercentage)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Chunk> {
      override fun createFromParcel(parcel: Parcel) = with(parcel) {
        Chunk(readString()!!, readString()!!, readString()!!, readInt())
      }

      override fun newArray(size: Int): Array<Chunk?> = arrayOfNulls(size)
    }
  }
}
