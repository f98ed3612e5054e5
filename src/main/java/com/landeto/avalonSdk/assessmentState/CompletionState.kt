package com.landeto.avalonSdk.assessmentState

/**
 * How far an assignment is: [name] is [NOT_STARTED], [IN_PROGRESS] or [COMPLETED], and
 * [overallCompletionScore] is the share of learning objectives completed (1.0 when all are).
 */
class CompletionState(val name: String, val overallCompletionScore: Double) {

    val isCompleted: Boolean
        get() = name == COMPLETED

    override fun toString(): String = "CompletionState($name, $overallCompletionScore)"

    companion object {
        const val NOT_STARTED = "NOT_STARTED"
        const val IN_PROGRESS = "IN_PROGRESS"
        const val COMPLETED = "COMPLETED"
    }
}
