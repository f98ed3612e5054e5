package com.landeto.avalonSdk.assessmentState;

import java.util.Objects;

/**
 * How to reach the assessment-state sync server: its URL, the token that names this assignment's
 * state there (the assignment token or id) and the id of the requester (the publish id).
 */
public final class AvalonSyncParameters {
    private final String syncServerUrl;
    private final String assignmentToken;
    private final String requesterID;

    public AvalonSyncParameters(String syncServerUrl, String assignmentToken, String requesterID) {
        this.syncServerUrl = syncServerUrl;
        this.assignmentToken = assignmentToken;
        this.requesterID = requesterID;
    }

    public String getSyncServerUrl() {
        return syncServerUrl;
    }

    public String getAssignmentToken() {
        return assignmentToken;
    }

    public String getRequesterID() {
        return requesterID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AvalonSyncParameters)) {
            return false;
        }
        AvalonSyncParameters that = (AvalonSyncParameters) o;
        return Objects.equals(syncServerUrl, that.syncServerUrl)
                && Objects.equals(assignmentToken, that.assignmentToken)
                && Objects.equals(requesterID, that.requesterID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(syncServerUrl, assignmentToken, requesterID);
    }

    @Override
    public String toString() {
        return "AvalonSyncParameters{syncServerUrl=" + syncServerUrl + ", requesterID=" + requesterID + "}";
    }
}
