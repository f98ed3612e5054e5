package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.fillIn.FillInBlank

/**
 * A fill-in probe: the question text holds blanks, each with its accepted answers.
 */
interface FillInProbe : Probe<Array<FillInResponse>> {
    /** The accepted answers of each blank, in the order the blanks appear. */
    fun getAnswers(): LinkedHashMap<String, Array<ScoredAnswer>>

    /** The accepted answers of a blank that the response matches. */
    fun getMatchedAnswers(blankId: String, response: String): Array<ScoredAnswer>

    /** The first blank in the question text. */
    fun getNextBlankField(questionText: String?): FillInBlank

    /** The id of a matched blank, when the probe can tell it. */
    fun idFromMatchedBlank(matchedBlank: String?, index: Int): String?
}
