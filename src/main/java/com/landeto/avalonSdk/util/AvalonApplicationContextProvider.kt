/*
 * Singleton ContextProvider that returns the application context held by AvalonCore, fetched on
 * every access rather than stored.
 */
package com.landeto.avalonSdk.util

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.internal.AvalonCore

object AvalonApplicationContextProvider : ContextProvider {
    override val context: Context
        get() = AvalonCore.getApplicationContext()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only this int is written; the creator reads and discards it, so the parcel holds no
        // context.
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<AvalonApplicationContextProvider?> = object : Parcelable.Creator<AvalonApplicationContextProvider?> {
        override fun createFromParcel(source: Parcel): AvalonApplicationContextProvider? {
            source.readInt()
            // Unparcelling returns the same singleton.
            return AvalonApplicationContextProvider
        }

        override fun newArray(size: Int): Array<AvalonApplicationContextProvider?> {
            return arrayOfNulls(size)
        }
    }
}
