/*
 * Pairs a completion state with an overall progress value as one result.
 */
package com.landeto.avalonSdk.assessmentState

data class AssignmentCompletionStateAndProgress(
    val completionState: CompletionState,
    val overallProgress: Double
)
