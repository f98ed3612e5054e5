package com.landeto.avalonSdk.assessmentState;

/**
 * Per learning objective figures from the manager's current state.
 */
public final class LearningObjectiveProgress {
    private final AssessmentStateManager manager;

    LearningObjectiveProgress(AssessmentStateManager manager) {
        this.manager = manager;
    }

    /** How many answers the learner gave to the objective's items. */
    public int getLearningObjectiveAnswerCount(String learningObjectiveId) {
        return manager.getAssessmentState().getLearningObjectiveAnswerCount(learningObjectiveId);
    }

    /** The objective's progress, 0 to 1. */
    public double getProgress(String learningObjectiveId) {
        return manager.getAssessmentState().getLearningObjectiveProgress(learningObjectiveId);
    }
}
