/*
 * Exposes the application-wide Context through the ContextProvider interface and makes the
 * provider Parcelable, so it can travel in a Parcel and be rebuilt as a fresh instance that reads
 * the same global context.
 */
package com.landeto.readerShellApp.avalon.util

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.avalonSdk.util.ContextProvider

class ReadAnywhereContextProvider() : ContextProvider {

    override val context: Context
        get() = ReaderApplication.getAppContext()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The int carries no state; createFromParcel reads it back and discards it, so writes and
        // reads must stay paired.
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<ReadAnywhereContextProvider> {
        override fun createFromParcel(parcel: Parcel): ReadAnywhereContextProvider {
            parcel.readInt()
            return ReadAnywhereContextProvider()
        }

        override fun newArray(size: Int): Array<ReadAnywhereContextProvider?> {
            return arrayOfNulls(size)
        }
    }
}
