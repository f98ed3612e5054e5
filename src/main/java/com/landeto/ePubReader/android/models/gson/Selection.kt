package com.landeto.ePubReader.android.models.gson

import android.os.Parcel
import android.os.Parcelable

/**
 * A passage the user selected in a book: its location as a CFI string and its text. Parsed from
 * the reader page's messages; an [Annotation] is a selection that was kept.
 */
open class Selection(
    open var cfiStringRep: String,
    open var text: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cfiStringRep)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Selection> = object : Parcelable.Creator<Selection> {
            override fun createFromParcel(parcel: Parcel): Selection {
                return Selection(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Selection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
