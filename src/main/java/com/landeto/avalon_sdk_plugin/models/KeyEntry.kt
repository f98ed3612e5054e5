/*
 * Tags a byte array with a type string so it can be parcelled; KeyInfo holds two of these.
 */
package com.landeto.avalon_sdk_plugin.models

import android.os.Parcel
import android.os.Parcelable

class KeyEntry(val type: String, val data: ByteArray) : Parcelable
{
    // Reads type then bytes, matching writeToParcel; a null type throws NullPointerException.
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.createByteArray() as ByteArray) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeByteArray(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyEntry> = object : Parcelable.Creator<KeyEntry> {
            override fun createFromParcel(source: Parcel): KeyEntry {
                return KeyEntry(source)
            }

            override fun newArray(size: Int): Array<KeyEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

}
