package com.landeto.avalonSdk.assessmentState;

import android.text.TextUtils;

import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.models.assessmentState.AssessmentState;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange with the assessment-state sync server. The pending events go up, with the
 * synchronization id of the state they were made on; the server answers with the state it now
 * holds and a new synchronization id:
 * <pre>
 * POST {syncServerUrl}
 * {"synchronizationId": "...", "previousEventId": "...", "assignmentToken": "...",
 *  "requesterId": "...", "userId": "...", "events": [ ... ]}
 * 200 {"synchronizationId": "...", "state": { ... }}
 * </pre>
 * The reply reaches the receiver on OkHttp's worker thread.
 */
public final class AssessmentStateSync {
    public static final String TAG = "AssessmentStateSync";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpClient sharedClient;

    public final ResultHandler resultHandler;
    private final AvalonSyncParameters parameters;
    private final String userId;
    private final String previousEventId;

    /**
     * Where a sync's outcome goes: the receiver, and the synchronization id the request was made
     * on (the server must answer with another one).
     */
    public static final class ResultHandler {
        public final AssessmentStateReceiver receiver;
        public final String currentSynchronizationId;

        ResultHandler(AssessmentStateReceiver receiver, String currentSynchronizationId) {
            this.receiver = receiver;
            this.currentSynchronizationId = currentSynchronizationId;
        }

        /** A transport or status failure. */
        public void onError(String message) {
            LogInstrumentation.e(TAG, "Sync failed: " + message);
            receiver.onSyncError(message);
        }
    }

    public AssessmentStateSync(AvalonSyncParameters parameters, String userId, AvalonSyncInfo syncInfo, AssessmentStateReceiver receiver) {
        this.parameters = parameters;
        this.userId = userId;
        this.resultHandler = new ResultHandler(receiver, syncInfo == null ? null : syncInfo.getSynchronizationID());
        this.previousEventId = syncInfo == null ? null : syncInfo.getPreviousEventID();
    }

    private static synchronized OkHttpClient client() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient();
        }
        return sharedClient;
    }

    /**
     * Sends the events (a JSON array text) and asks for the server's state.
     */
    public void send(String eventsJson) {
        String url = parameters == null ? null : parameters.getSyncServerUrl();
        if (TextUtils.isEmpty(url)) {
            resultHandler.onError("No sync server URL.");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("synchronizationId", orNull(resultHandler.currentSynchronizationId));
            body.put("previousEventId", orNull(previousEventId));
            body.put("assignmentToken", orNull(parameters.getAssignmentToken()));
            body.put("requesterId", orNull(parameters.getRequesterID()));
            body.put("userId", orNull(userId));
            body.put("events", new JSONArray(TextUtils.isEmpty(eventsJson) ? "[]" : eventsJson));
        } catch (JSONException e) {
            resultHandler.onError("Events could not be encoded: " + e.getMessage());
            return;
        }
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSONObjectInstrumentation.toString(body), JSON));
        try {
            client().newCall(request.build()).enqueue(new SyncCallback(this));
        } catch (IllegalArgumentException e) {
            // A malformed URL is refused by the builder or the client before any request.
            resultHandler.onError("Bad sync server URL: " + url);
        }
    }

    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Reads the server's reply: status failures and unusable payloads go to the receiver's
     * onSyncError, a usable state to onStateLoaded with the new synchronization id.
     */
    static final class SyncCallback implements Callback {
        private final AssessmentStateSync sync;

        SyncCallback(AssessmentStateSync sync) {
            this.sync = sync;
        }

        @Override
        public void onFailure(Call call, IOException error) {
            sync.resultHandler.onError(String.valueOf(error.getLocalizedMessage()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResultHandler handler = sync.resultHandler;
            ResponseBody body = response.body();
            String bodyText = body != null ? body.string() : null;
            response.close();
            if (response.code() != 200) {
                LogInstrumentation.e(TAG, "Error on progress server: status code " + response.code()
                        + (bodyText == null ? "" : "\nresponse: \n" + bodyText));
                handler.onError("Response status code was " + response.code());
                return;
            }
            AssessmentStateReceiver receiver = handler.receiver;
            if (TextUtils.isEmpty(bodyText)) {
                receiver.onSyncError("No json response.");
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(bodyText);
            } catch (JSONException e) {
                receiver.onSyncError("JSON parse error. JSON: " + bodyText);
                return;
            }
            if (!json.has("state")) {
                receiver.onSyncError("No state in response.");
                return;
            }
            String syncId = json.isNull("synchronizationId") ? null : json.optString("synchronizationId", null);
            if (syncId == null) {
                receiver.onSyncError("No synchronizationId in response.");
                return;
            }
            if (syncId.equals(handler.currentSynchronizationId)) {
                receiver.onSyncError("Synchronization id returned from server is not different from current synchronization id.");
                return;
            }
            JSONObject state = json.optJSONObject("state");
            if (state == null) {
                receiver.onSyncError("State in response is not an object.");
                return;
            }
            AssessmentState assessmentState = CalculonEngine.getSharedInstance()
                    .createAssessmentState(JSONObjectInstrumentation.toString(state));
            if (assessmentState == null) {
                receiver.onSyncError("State in response could not be read.");
                return;
            }
            receiver.onStateLoaded(assessmentState, syncId);
        }
    }
}
