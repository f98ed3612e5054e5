package selecttext

import choice.ChoiceGroup

/**
 * One piece of a select-text passage: plain text, or a choice the learner can select.
 */
class SelectTextOption(val text: String, val choice: ChoiceGroup? = null)
