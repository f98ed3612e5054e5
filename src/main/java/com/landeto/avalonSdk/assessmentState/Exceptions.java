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

    /**
     * A sync that had nothing to do rather than one that failed, such as for an assignment whose
     * state has no sync server. Batch syncs do not count it as an error.
     */
    public static final class IgnorableSyncException extends AssessmentStateException {
        public IgnorableSyncException(String message) {
            super(message);
        }
    }
}
