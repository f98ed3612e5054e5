package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.answer.ScoredAnswer

/**
 * A probe whose passage has selectable tokens, each with its scored answers. The learner's
 * responses are the selected tokens' ids with their (possibly replaced) text; the result card
 * reads every select-text probe through this interface.
 */
interface SelectAndReplaceProbe : Probe<Array<FillInResponse>> {
    /** The answers of each selectable token, by token id, in passage order. */
    val answers: LinkedHashMap<String, Array<ScoredAnswer>?>

    /** The answers of the token with this id that the response matches. */
    fun matchedAnswers(id: String, response: String): Array<ScoredAnswer>
}
