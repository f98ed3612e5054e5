package com.landeto.avalonSdk.assessmentState;

import com.landeto.avalonSdk.models.assessmentState.AssessmentState;

/**
 * Receives the outcome of a state request to the sync server: the state with the server's new
 * synchronization id, or why there is none.
 */
public interface AssessmentStateReceiver {
    void onStateLoaded(AssessmentState state, String synchronizationId);

    void onSyncError(String message);
}
