/*
 * Shared base for multiple-choice probes: holds the option list, each with key, content and
 * optional rationale, plus random and choiceLettering flags.
 */
package com.landeto.smartfactory.air.model

abstract class MultipleChoiceProbe(prompt: String,
                                   val choices: Array<MultipleChoiceOption>,
                                   val random: Boolean?,
                                   val choiceLettering: Boolean?) : AirProbe(prompt) {

  /**
   * MultipleChoiceOption
   */
  class MultipleChoiceOption(
    val key: String,
    val content: String,
    val rationale: String?
  )

}
