/*
 * True/false probe storing the correct answer as a string and an optional rationale for each
 * choice.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class TrueFalseProbe(
        prompt:String,
        val answer:String,
        val trueRationale:String?,
        val falseRationale:String?
) : AirProbe(prompt)
{
    companion object CREATOR : Parcelable.Creator<TrueFalseProbe> {
        override fun createFromParcel(parcel: Parcel): TrueFalseProbe {
            // Expects a JSON string in the parcel; it is rebuilt as TRUE_FALSE and then cast.
            return fromJson(parcel.readString()!!, AirType.TRUE_FALSE) as TrueFalseProbe
        }

        override fun newArray(size: Int): Array<TrueFalseProbe?> {
            return arrayOfNulls(size)
        }
    }
}
