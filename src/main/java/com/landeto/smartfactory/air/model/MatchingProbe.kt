/*
 * Describes a matching probe: answers that pair a prompt with chosen choices, keyed choice and
 * prompt texts, and optional randomize and choice-limit settings.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class MatchingProbe(prompt: String,
                    val answers: Array<Answer>,
                    val choices: Array<ContentKeyedText>,
                    val prompts: Array<ContentKeyedText>,
                    val randomize: Boolean?,
                    val maxChoices: Int?) : AirProbe(prompt) {

  /**
   * Answer
   */
  class Answer(
    val prompt: String,
    val choices: Array<String>)

  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<MatchingProbe> {
    /**
     * Rebuilds the probe from a single string via AirProbe.fromJson; a null string or a result of
     * another type throws.
     */
    override fun createFromParcel(source: Parcel): MatchingProbe = AirProbe.fromJson(
      source.readString()!!, AirType.MATCHING
    ) as MatchingProbe

    override fun newArray(size: Int): Array<MatchingProbe?> = arrayOfNulls(size)
  }

}
