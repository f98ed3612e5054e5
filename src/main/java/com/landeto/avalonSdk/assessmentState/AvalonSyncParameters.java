package com.landeto.avalonSdk.assessmentState;

import java.util.Objects;

/**
 * How to reach the assessment-state sync server: its URL, the token that authorizes this
 * assignment's sync (sent as a bearer token) and the id of the requester (the publish id).
 */
public final class AvalonSyncParameters {
    private final String syncServerUrl;
    private final String authToken;
    private final String requesterID;

    public AvalonSyncParameters(String syncServerUrl, String authToken, String requesterID) {
        this.syncServerUrl = syncServerUrl;
        this.authToken = authToken;
        this.requesterID = requesterID;
    }

    public String getSyncServerUrl() {
        return syncServerUrl;
    }

    public String getAuthToken() {
        return authToken;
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
                && Objects.equals(authToken, that.authToken)
                && Objects.equals(requesterID, that.requesterID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(syncServerUrl, authToken, requesterID);
    }

    @Override
    public String toString() {
        return "AvalonSyncParameters{syncServerUrl=" + syncServerUrl + ", requesterID=" + requesterID + "}";
    }
}
