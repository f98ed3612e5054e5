package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.answer.ScoredAnswer

/**
 * A probe whose answers are a flat list of scored answers.
 */
interface ScoredAnswerProbe {
    fun getAnswers(): Array<out ScoredAnswer>
}
