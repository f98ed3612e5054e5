/*
 * Supplies the SDK with the application context and can pass through a Parcel. The context is
 * fetched from AvalonCore on every read and never stored, so a parcel carries only a placeholder
 * int.
 */
package com.landeto.avalon_sdk_plugin

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.util.ContextProvider

class AvalonContextProvider : ContextProvider {

    override fun describeContents(): Int {
        return 0
    }

    override val context: Context
        get() = AvalonCore.getApplicationContext()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<AvalonContextProvider> {
        override fun createFromParcel(parcel: Parcel): AvalonContextProvider {
            // Reads back the int written by writeToParcel so the parcel position stays aligned,
            // then discards it.
            parcel.readInt()
            return AvalonContextProvider()
        }

        override fun newArray(size: Int): Array<AvalonContextProvider?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AvalonContextProvider> = Creator()
    }
}
