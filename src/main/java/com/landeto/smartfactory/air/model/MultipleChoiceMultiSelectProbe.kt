/*
 * Multiple-choice probe whose answers are an array of strings, while choices, randomization and
 * lettering stay in MultipleChoiceProbe. Unparcelling reads one string and rebuilds the probe
 * through AirProbe.fromJson.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class MultipleChoiceMultiSelectProbe(prompt: String,
                                     val answers: Array<String>,
                                     choices: Array<MultipleChoiceOption>,
                                     random: Boolean?,
                                     choiceLettering: Boolean?) : MultipleChoiceProbe(prompt = prompt, choices = choices, random = random, choiceLettering = choiceLettering) {

  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<MultipleChoiceMultiSelectProbe> {
    /**
     * Uses the MULTIPLE_CHOICE_MULTI_SELECT type; the cast throws if fromJson yields another probe
     * class.
     */
    override fun createFromParcel(source: Parcel): MultipleChoiceMultiSelectProbe = AirProbe.fromJson(
      source.readString()!!, AirType.MULTIPLE_CHOICE_MULTI_SELECT
    ) as MultipleChoiceMultiSelectProbe

    override fun newArray(size: Int): Array<MultipleChoiceMultiSelectProbe?> = arrayOfNulls(size)
  }

}
