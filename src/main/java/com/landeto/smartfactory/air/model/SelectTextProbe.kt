/*
 * Describes a select-text probe: answer strings, the selectable text pieces, an optional selection
 * unit, and editSelectedText, which defaults to false.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class SelectTextProbe(prompt: String,
                      val answers: Array<String>,
                      val selectionText: Array<SelectionText>,
                      val textSelectionUnit: String?,
                      val editSelectedText: Boolean = false) : AirProbe(prompt) {


  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<SelectTextProbe> {

    /**
     * Rebuilds the probe from one string through AirProbe.fromJson; !! throws on a null string and
     * the cast throws on another probe class.
     */
    override fun createFromParcel(source: Parcel): SelectTextProbe =
      AirProbe.fromJson(
        source.readString()!!, AirType.SELECT_TEXT
      ) as SelectTextProbe

    override fun newArray(size: Int): Array<SelectTextProbe?> = arrayOfNulls(size)
  }

}
