package com.landeto.avalonSdk.assessmentState;

import com.landeto.avalonSdk.models.AVAssignmentType;

/**
 * What AvalonCore.initializeAssessmentStateManager needs to start an assignment's state: the sync
 * server and the assignment's token for it, the synchronization id the state was handed out with,
 * the file that keeps the state, whether to ask the server for its state first (when online), the
 * kind of assignment the probes are played for, and the requester (publish) id.
 */
public final class AssessmentStateConfig {
    public final String syncServerUrl;
    /** Sent to the sync server with each sync: the assignment's token (or id). */
    public final String propertyMap;
    public final String synchronizationId;
    public final String persistenceFileUrl;
    public final boolean forceRefresh;
    public final AVAssignmentType probeOptions;
    public final String requesterID;

    public AssessmentStateConfig(String syncServerUrl, String propertyMap, String synchronizationId,
                                 String persistenceFileUrl, boolean forceRefresh,
                                 AVAssignmentType probeOptions, String requesterID) {
        this.syncServerUrl = syncServerUrl;
        this.propertyMap = propertyMap;
        this.synchronizationId = synchronizationId;
        this.persistenceFileUrl = persistenceFileUrl;
        this.forceRefresh = forceRefresh;
        this.probeOptions = probeOptions;
        this.requesterID = requesterID;
    }
}
