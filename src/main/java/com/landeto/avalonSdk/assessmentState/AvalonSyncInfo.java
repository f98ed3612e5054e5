package com.landeto.avalonSdk.assessmentState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the local state stands against the sync server: the synchronization id the server gave
 * for the last state it knows, and the id of the last event sent to it. Either may be null before
 * the first sync.
 */
public final class AvalonSyncInfo {
    private static final String KEY_SYNCHRONIZATION_ID = "synchronizationId";
    private static final String KEY_PREVIOUS_EVENT_ID = "previousEventId";

    private final String synchronizationID;
    private final String previousEventID;

    public AvalonSyncInfo(String synchronizationID, String previousEventID) {
        this.synchronizationID = synchronizationID;
        this.previousEventID = previousEventID;
    }

    public String getSynchronizationID() {
        return synchronizationID;
    }

    public String getPreviousEventID() {
        return previousEventID;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_SYNCHRONIZATION_ID, synchronizationID == null ? JSONObject.NULL : synchronizationID);
        json.put(KEY_PREVIOUS_EVENT_ID, previousEventID == null ? JSONObject.NULL : previousEventID);
        return json;
    }

    /**
     * Reads what toJSON wrote; absent or null keys give null ids.
     */
    public static AvalonSyncInfo fromJSON(JSONObject json) {
        String syncId = json.isNull(KEY_SYNCHRONIZATION_ID) ? null : json.optString(KEY_SYNCHRONIZATION_ID, null);
        String eventId = json.isNull(KEY_PREVIOUS_EVENT_ID) ? null : json.optString(KEY_PREVIOUS_EVENT_ID, null);
        return new AvalonSyncInfo(syncId, eventId);
    }

    @Override
    public String toString() {
        return "AvalonSyncInfo{synchronizationID=" + synchronizationID + ", previousEventID=" + previousEventID + "}";
    }
}
