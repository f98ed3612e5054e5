/*
 * Describes a fill-in-the-blank probe: AirProbe's prompt, the answers and six nullable matching
 * options. Unparcelling rebuilds it from one string via AirProbe.fromJson.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class FillInTheBlankProbe(prompt: String,
                          val answers: Array<Answer>,
                          val caseSensitive: Boolean?,
                          val ignoreSpelling: Boolean?,
                          val allowAnyOrder: Boolean?,
                          val ignorePunctuation: Boolean?,
                          val ignoreAccents: Boolean?,
                          val ignoreSpacing: Boolean?) : AirProbe(prompt) {

  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<FillInTheBlankProbe> {
    /**
     * Reads a single string; !! throws if it is null, and the cast throws if fromJson returns
     * another probe type.
     */
    override fun createFromParcel(source: Parcel): FillInTheBlankProbe = AirProbe.fromJson(
      source.readString()!!, AirType.FILL_IN_THE_BLANK
    ) as FillInTheBlankProbe

    override fun newArray(size: Int): Array<FillInTheBlankProbe?> = arrayOfNulls(size)
  }

}
