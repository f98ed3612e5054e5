/*
 * A Parcelable wrapper that pairs a publish with its launch context and writes both as
 * Serializable values, so the order Creator reads them in must match the order they were written.
 */
package com.landeto.readerShellApp.rest.models.resource

import android.os.Parcel
import android.os.Parcelable
import com.landeto.readerShellApp.rest.models.publish.LatestPublish

class StudyGuide(
        val publish: LatestPublish,
        val launchContext: BookLaunchContext) : Parcelable {

    /**
     * Writes publish first, then launchContext; createFromParcel reads in this same order, so
     * changing either side breaks its casts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(this.publish)
        out.writeSerializable(this.launchContext)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StudyGuide> {
        override fun createFromParcel(parcel: Parcel): StudyGuide = StudyGuide(
                parcel.readSerializable() as LatestPublish,
                parcel.readSerializable() as BookLaunchContext
        )

        override fun newArray(size: Int): Array<StudyGuide?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android needs to find when it rebuilds the
         * Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StudyGuide> = Creator()
    }
}
