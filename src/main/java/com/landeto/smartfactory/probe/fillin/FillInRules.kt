/*
 * Holds six yes/no matching options for fill-in answers and lets them travel in a Parcel.
 * writeToParcel stores each flag as an int, 1 or 0, in constructor order. CREATOR reads them back
 * in that same order. Adding or reordering a flag therefore means changing both sides together.
 */
package com.landeto.smartfactory.probe.fillin

import android.os.Parcel
import android.os.Parcelable

class FillInRules(
    val caseSensitive: Boolean = false,
    val ignoreSpelling: Boolean = false,
    val allowAnyOrder: Boolean = false,
    val ignorePunctuation: Boolean = false,
    val ignoreAccents: Boolean = false,
    val ignoreSpacing: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (caseSensitive) 1 else 0)
        dest.writeInt(if (ignoreSpelling) 1 else 0)
        dest.writeInt(if (allowAnyOrder) 1 else 0)
        dest.writeInt(if (ignorePunctuation) 1 else 0)
        dest.writeInt(if (ignoreAccents) 1 else 0)
        dest.writeInt(if (ignoreSpacing) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FillInRules> {
        override fun createFromParcel(parcel: Parcel): FillInRules {
            // Each readInt fills the constructor parameter at the same position, and any nonzero
            // value reads as true.
            return FillInRules(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FillInRules?> {
            return arrayOfNulls(size)
        }
    }
}
