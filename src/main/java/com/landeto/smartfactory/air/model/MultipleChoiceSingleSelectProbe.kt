/*
 * Multiple-choice probe with one answer string, leaving choices, randomization and lettering to
 * MultipleChoiceProbe. Unparcelling reads one string and rebuilds the probe through
 * AirProbe.fromJson.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class MultipleChoiceSingleSelectProbe(prompt: String,
                                      val answer: String,
                                      choices: Array<MultipleChoiceOption>,
                                      random: Boolean?,
                                      choiceLettering: Boolean?) : MultipleChoiceProbe(prompt = prompt, choices = choices, random = random, choiceLettering = choiceLettering) {

  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<MultipleChoiceSingleSelectProbe> {
    /**
     * The type passed is AirType.MULTIPLE_CHOICE; a null string or a result of another class
     * throws.
     */
    override fun createFromParcel(source: Parcel): MultipleChoiceSingleSelectProbe = AirProbe.fromJson(
      source.readString()!!, AirType.MULTIPLE_CHOICE
    ) as MultipleChoiceSingleSelectProbe

    override fun newArray(size: Int): Array<MultipleChoiceSingleSelectProbe?> = arrayOfNulls(size)
  }

}
