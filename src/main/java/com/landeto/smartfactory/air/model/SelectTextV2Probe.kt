/*
 * Select-text probe holding answers, selectable text pieces, an optional unit and schema, and an
 * edit flag that defaults to false.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class SelectTextV2Probe(

        prompt: String,
        val answers: Array<AnswerSelectionText>,
        val selectionText: Array<SelectionText>,
        val textSelectionUnit: String?,
        val schema: Schema?,
        val editSelectedText: Boolean = false
) : AirProbe(prompt) {
    companion object CREATOR : Parcelable.Creator<SelectTextV2Probe> {
        override fun createFromParcel(parcel: Parcel): SelectTextV2Probe {
            // Reads a non-null JSON string, rebuilds it as SELECT_TEXT, then casts; a null string
            // throws.
            return fromJson(parcel.readString()!!, AirType.SELECT_TEXT) as SelectTextV2Probe
        }

        override fun newArray(size: Int): Array<SelectTextV2Probe?> {
            return arrayOfNulls(size)
        }
    }




}
