package com.landeto.avalonSdk.assessmentState;

/**
 * Hears how a sync of the pending events with the server ended.
 */
public interface AssessmentSyncListener {
    void onEventSyncSuccess();

    void onEventSyncFailure(Exception error);
}
