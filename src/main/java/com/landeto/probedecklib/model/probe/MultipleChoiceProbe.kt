package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.answer.ScoredAnswer

/**
 * A multiple choice probe: the learner picks one or more of its scored answers.
 */
interface MultipleChoiceProbe : Probe<Array<ScoredAnswer>>, ScoredAnswerProbe {
    fun shouldShuffleAnswers(): Boolean
}
