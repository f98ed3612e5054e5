package com.landeto.probedecklib.model.answer

/**
 * The answer behind a selectable token of a select-text probe. answerText is the text the token
 * shows; a select-and-replace card writes the learner's replacement into it.
 */
interface SelectTextAnswer : Answer {
    var answerText: String
    val answers: Array<out ScoredAnswer>
}
