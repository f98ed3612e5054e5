package com.landeto.probedecklib.model.answer

/**
 * An answer with its text and the score it earns: 1 for a correct answer, 0 for a wrong one.
 */
interface ScoredAnswer : Answer {
    val text: String
    val score: Float

    /** CORRECT for an answer scored 1, INCORRECT for any other score. */
    fun status(): Status = if (score == 1f) Status.CORRECT else Status.INCORRECT

    /** Whether an answer is a right one, as the result cards mark it. */
    enum class Status {
        CORRECT,
        INCORRECT,
    }
}
