/*
 * Holds the first and last spine indexes and the starting CFI of an assignment, and parcels them
 * as two ints then a string. Outside the module, instances come from create, because the
 * constructor is internal.
 */
package com.landeto.avalonSdk.util

import android.os.Parcel
import android.os.Parcelable

open class AssignmentLimits internal constructor(
    val firstSpineIndex: Int,
    val lastSpineIndex: Int,
    val initialCfi: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstSpineIndex)
        dest.writeInt(lastSpineIndex)
        dest.writeString(initialCfi)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun create(
            firstSpineIndex: Int,
            lastSpineIndex: Int,
            initialCfi: String
        ): AssignmentLimits {
            return AssignmentLimits(firstSpineIndex, lastSpineIndex, initialCfi)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignmentLimits> {
            override fun createFromParcel(source: Parcel): AssignmentLimits {
                return with(source) {
                    // Arguments are evaluated left to right, so the reads follow the write order;
                    // the result is always the base class.
                    AssignmentLimits(readInt(), readInt(), readString()!!)
                }
            }

            override fun newArray(size: Int): Array<AssignmentLimits?> = arrayOfNulls(size)
        }
    }
}
