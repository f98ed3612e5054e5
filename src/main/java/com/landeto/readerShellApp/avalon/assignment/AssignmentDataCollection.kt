/*
 * An ordered list of AssignmentData with a lookup from an entry to its assignment info. It is
 * written to a Parcel as a count followed by each item's own layout, and read back the same way.
 * toJsonString serializes it with Gson.
 */
package com.landeto.readerShellApp.avalon.assignment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

class AssignmentDataCollection(val data: List<AssignmentData>) : Parcelable {

    /**
     * Takes the first item whose id equals the entry's fullId, ignoring case. It returns null when
     * nothing matches or when the match has no info.
     */
    fun retrieveAssignmentInfoForEntry(assignmentEntry: AssignmentEntry): AssignmentInfo? =
        data.find {
            it.id.equals(assignmentEntry.fullId, true)
        }?.info

    /**
     * The lookup uses the entry's fullId, not assignmentData.id.
     */
    fun retrieveAssignmentInfoFromAssignmentData(assignmentData: AssignmentData): AssignmentInfo? =
        retrieveAssignmentInfoForEntry(assignmentData.entry)

    /**
     * Default Gson reflects over the fields, giving a "data" array whose items use the short keys
     * that the Deserializer reads.
     */
    fun toJsonString(): String = Gson().toJson(this)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count is written first so createFromParcel can size its list and read exactly that
        // many items.
        data.also { parcelList ->
            out.writeInt(parcelList.size)
            parcelList.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<AssignmentDataCollection> {
            override fun createFromParcel(source: Parcel): AssignmentDataCollection {
                val size = source.readInt()
                // Items are read back in the order they were written, each taking its own slice of
                // the parcel.
                return AssignmentDataCollection(ArrayList<AssignmentData>(size).apply {
                    repeat(size) {
                        add(AssignmentData.CREATOR.createFromParcel(source))
                    }
                })
            }

            override fun newArray(size: Int): Array<AssignmentDataCollection?> = arrayOfNulls(size)
        }
    }
}
