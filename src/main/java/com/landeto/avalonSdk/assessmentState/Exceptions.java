package com.landeto.avalonSdk.assessmentState;

/**
 * The assessment state's exceptions. Callers catch {@link AssessmentStateException}, which also
 * covers the manager being unavailable and the top-level
 * {@link com.landeto.avalonSdk.assessmentState.AssessmentStateException} that the state manager
 * throws while it loads a state.
 */
public final class Exceptions {
    private Exceptions() {
    }

    public static class AssessmentStateException extends Exception {
        public AssessmentStateException(String message) {
            super(message);
        }

        public AssessmentStateException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the assessment state manager is asked for before it was created.
     */
    public static final class StateManagerUnavailableException extends AssessmentStateException {
        public StateManagerUnavailableException(String message) {
            super(message);
        }
    }
}
