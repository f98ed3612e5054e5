package com.landeto.probedecklib.model.answer

/**
 * An answer with its text and the score it earns: 1 for a correct answer, 0 for a wrong one.
 */
interface ScoredAnswer : Answer {
    val text: String
    val score: Float
}
