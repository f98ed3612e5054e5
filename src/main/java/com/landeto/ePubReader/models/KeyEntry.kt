/*
 * Parcelable pair of a type string and raw bytes; CREATOR reads them back in the order
 * writeToParcel writes them.
 */
package com.landeto.epubreader.models

import android.os.Parcel
import android.os.Parcelable

class KeyEntry(val type: String, val data: ByteArray) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(type)
    writeByteArray(data)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<KeyEntry> {
      override fun createFromParcel(parcel: Parcel): KeyEntry = with(parcel) {
        // The !! throws if either value comes back from the parcel as null.
        KeyEntry(readString()!!, createByteArray()!!)
      }

      override fun newArray(size: Int): Array<KeyEntry?> = arrayOfNulls(size)
    }
  }
}
