package com.landeto.avalonSdk.assessmentState;

/**
 * A failure to create or load an assessment state. It is an
 * {@link Exceptions.AssessmentStateException}, so callers that catch that one catch this too.
 */
public final class AssessmentStateException extends Exceptions.AssessmentStateException {
    public AssessmentStateException(String message) {
        super(message);
    }

    public AssessmentStateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The assessment state manager could not be created.
     */
    public static AssessmentStateException create() {
        return new AssessmentStateException("The assessment state manager could not be created.");
    }

    /**
     * The stored state was missing or empty.
     */
    public static AssessmentStateException emptyState() {
        return new AssessmentStateException("The assessment state is empty.");
    }
}
