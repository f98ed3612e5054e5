/*
 * Carries an assignment's content, publish, sync and state identifiers between Android components
 * as a Parcelable.
 */
package com.landeto.avalon_sdk_plugin.models

import android.os.Parcel
import android.os.Parcelable

data class AssignmentInfo(
    val contentID: String?,
    val assessmentStateContextID: String,
    val epubPublishID: String?,
    val publishId: String? = null,
    val progressSyncURL: String,
    val synchronizationId: String,
    val statePath: String
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; the fields that are not
     * nullable use !!, so a parcel holding null in those positions throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentID)
        parcel.writeString(assessmentStateContextID)
        parcel.writeString(epubPublishID)
        parcel.writeString(publishId)
        parcel.writeString(progressSyncURL)
        parcel.writeString(synchronizationId)
        parcel.writeString(statePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AssignmentInfo> {
        override fun createFromParcel(parcel: Parcel): AssignmentInfo {
            return AssignmentInfo(parcel)
        }

        override fun newArray(size: Int): Array<AssignmentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
