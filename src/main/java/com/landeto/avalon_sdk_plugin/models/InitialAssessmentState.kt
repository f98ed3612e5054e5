/*
 * Pairs a synchronization id with a state path so both can pass through a Parcel.
 */
package com.landeto.avalon_sdk_plugin.models

import android.os.Parcel
import android.os.Parcelable

data class InitialAssessmentState(
    val synchronizationId: String,
    val statePath: String
) : Parcelable {

    /**
     * Reads both strings in the order writeToParcel writes them; a null in either position throws
     * NullPointerException because of !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(synchronizationId)
        parcel.writeString(statePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name gives the static CREATOR field Android needs.
     */
    companion object CREATOR : Parcelable.Creator<InitialAssessmentState> {
        override fun createFromParcel(parcel: Parcel): InitialAssessmentState {
            return InitialAssessmentState(parcel)
        }

        override fun newArray(size: Int): Array<InitialAssessmentState?> {
            return arrayOfNulls(size)
        }
    }
}
