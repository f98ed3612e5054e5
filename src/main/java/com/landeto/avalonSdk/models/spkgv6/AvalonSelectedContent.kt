/*
 * Pairs a selection id with a CFI location string and can resolve that location to a spine index.
 * It round-trips through Android Parcels by writing id and then location, and reading them back in
 * the same order.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.util.CfiHandle

class AvalonSelectedContent(val id: String, val location: String) : Parcelable {

    /**
     * An empty location returns -1 without parsing. Otherwise use closes the parsed handle after
     * reading the index, and -1 is returned when no handle is produced.
     */
    fun computeSpineIndex() : Int {
        return if (location.isNotEmpty()) {
            val locationHandle = CfiHandle.fromCfiString(location)
            locationHandle.use { it?.getSpineIndex() } ?: -1
        } else {
            -1
        }
    }

    //region Parcel Implementation
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(location)
    }

    companion object CREATOR : Parcelable.Creator<AvalonSelectedContent> {
        /**
         * Both strings are asserted non-null, matching writeToParcel, which writes the two
         * non-null properties in this order.
         */
        override fun createFromParcel(parcel: Parcel): AvalonSelectedContent {
            return AvalonSelectedContent(
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AvalonSelectedContent?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
