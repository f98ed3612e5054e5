package com.landeto.avalonSdk.assessmentState;

/**
 * Which assessment item (probe) comes next, as the manager's current state decides.
 */
public final class AssessmentSequence {
    private final AssessmentStateManager manager;

    AssessmentSequence(AssessmentStateManager manager) {
        this.manager = manager;
    }

    /**
     * The item after currentAssessmentItemId (null: the first one to offer), or null when every
     * learning objective is complete.
     */
    public String getNextAssessmentItemId(String currentAssessmentItemId) {
        return manager.getAssessmentState().getNextAssessmentItemId(currentAssessmentItemId);
    }

    /** The next item of one learning objective, or null when it has none left. */
    public String getNextAssessmentItemIdOf(String learningObjectiveId) {
        return manager.getAssessmentState().getNextAssessmentItemIdOf(learningObjectiveId);
    }
}
