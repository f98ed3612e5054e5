package com.landeto.avalonSdk.assessmentState;

import android.text.TextUtils;

import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.models.assessmentState.AssessmentState;
import com.landeto.avalonSdk.models.events.AvalonBaseEvent;
import com.landeto.avalonSdk.models.user.AvalonUserContext;
import com.landeto.common.generalInterfaces.ResultAction;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one learner's state in one assignment (a Calculon {@link AssessmentState}) and keeps it in
 * its persistence file: the state as JSON in the file itself and the sync info in a file beside
 * it ({@code <file>.sync}). Events are added to the state and written at once; syncEvents sends
 * them to the sync server, which answers with its state and a new synchronization id.
 */
public final class AssessmentStateManager {
    private static final String TAG = "AssessmentStateManager";
    private static final String SYNC_INFO_SUFFIX = ".sync";

    public AvalonSyncInfo syncInfo;
    /** The order in which the assessment items (probes) are offered. */
    public final AssessmentSequence assessmentSequence;
    /** The reader location kept in the state when it was loaded or last refreshed; may be null. */
    public String spineItemLocationFromState;

    private final AvalonUserContext userContext;
    private final File persistenceFile;
    private final LearningObjectiveProgress learningObjectiveProgress;
    private AssessmentState assessmentState;

    private AssessmentStateManager(AvalonUserContext userContext, AssessmentState assessmentState, AvalonSyncInfo syncInfo) {
        this.userContext = userContext;
        this.persistenceFile = new File(userContext.persistenceFileUrl());
        this.assessmentState = assessmentState;
        this.syncInfo = syncInfo;
        this.assessmentSequence = new AssessmentSequence(this);
        this.learningObjectiveProgress = new LearningObjectiveProgress(this);
        this.spineItemLocationFromState = assessmentState.getLocation();
    }

    /**
     * Loads the state kept at the context's persistence file. With forceRefresh, and a sync server
     * to ask, the pending events are synced first and the server's state taken; if that fails the
     * local state is used. The manager reaches the callback (on the sync's thread when a sync ran).
     *
     * @throws AssessmentStateException when there is no stored state or it cannot be read
     */
    public static void create(AvalonUserContext userContext, boolean forceRefresh,
                              final ResultAction<AssessmentStateManager> callback) throws AssessmentStateException {
        String persistenceFileUrl = userContext.persistenceFileUrl();
        if (TextUtils.isEmpty(persistenceFileUrl)) {
            throw new AssessmentStateException("No persistence file for the assessment state.");
        }
        File file = new File(persistenceFileUrl);
        String stateText = readText(file);
        if (TextUtils.isEmpty(stateText)) {
            throw AssessmentStateException.emptyState();
        }
        AssessmentState state = CalculonEngine.getSharedInstance().createAssessmentState(stateText);
        if (state == null) {
            throw new AssessmentStateException("The stored assessment state could not be read: " + persistenceFileUrl);
        }
        final AssessmentStateManager manager = new AssessmentStateManager(userContext, state, readSyncInfo(file));
        if (forceRefresh && manager.canSync()) {
            manager.syncEvents(new AssessmentSyncListener() {
                @Override
                public void onEventSyncSuccess() {
                    callback.performAction(manager);
                }

                @Override
                public void onEventSyncFailure(Exception error) {
                    LogInstrumentation.w(TAG, "Refresh from the sync server failed; the local state is used. " + error.getMessage());
                    callback.performAction(manager);
                }
            }, true);
        } else {
            callback.performAction(manager);
        }
    }

    public AssessmentState getAssessmentState() {
        return assessmentState;
    }

    public CompletionState getCompletionState() {
        return assessmentState.getCompletionState();
    }

    public LearningObjectiveProgress getLearningObjectiveProgress() {
        return learningObjectiveProgress;
    }

    public AvalonUserContext getUserContext() {
        return userContext;
    }

    public String getCurrentCfi() {
        return assessmentState.getLocation();
    }

    /**
     * Keeps the reader's location in the state, so the next launch opens there.
     */
    public void setCurrentCfi(String cfi) {
        assessmentState.setLocation(cfi);
        save();
    }

    /**
     * Takes the values read from the state again (the stored reader location).
     */
    public void refresh() {
        spineItemLocationFromState = assessmentState.getLocation();
    }

    public void updateSyncInfo(AvalonSyncInfo info) {
        this.syncInfo = info;
        saveSyncInfo();
    }

    /**
     * Adds an event to the state (an answer also counts toward progress) and writes the state.
     */
    public void addEvent(AvalonBaseEvent event) {
        JSONObject encoded = event.JSONEncode();
        if (encoded == null) {
            LogInstrumentation.e(TAG, "Event could not be encoded: " + event);
            return;
        }
        synchronized (this) {
            assessmentState.addEvent(encoded);
            syncInfo = new AvalonSyncInfo(syncInfo == null ? null : syncInfo.getSynchronizationID(), event.getId());
        }
        save();
        saveSyncInfo();
    }

    private boolean canSync() {
        AvalonSyncParameters parameters = userContext.syncParameters();
        return parameters != null && !TextUtils.isEmpty(parameters.getSyncServerUrl());
    }

    /**
     * Sends the pending events to the sync server and takes the state it answers with. Without
     * force, nothing is sent when no event is pending. Without a sync server the events stay
     * pending and the listener hears of it through an {@link Exceptions.IgnorableSyncException}.
     */
    public void syncEvents(final AssessmentSyncListener listener, boolean force) {
        if (!canSync()) {
            notifyFailure(listener, new Exceptions.IgnorableSyncException("No sync server for this assignment."));
            return;
        }
        final String eventsJson;
        final int sentCount;
        synchronized (this) {
            sentCount = assessmentState.getEventCount();
            eventsJson = assessmentState.getEventsJSON();
        }
        if (sentCount == 0 && !force) {
            if (listener != null) {
                listener.onEventSyncSuccess();
            }
            return;
        }
        AssessmentStateSync sync = new AssessmentStateSync(userContext.syncParameters(), userContext.userId(), syncInfo,
                new AssessmentStateReceiver() {
                    @Override
                    public void onStateLoaded(AssessmentState state, String synchronizationId) {
                        takeServerState(state, synchronizationId, sentCount);
                        if (listener != null) {
                            listener.onEventSyncSuccess();
                        }
                    }

                    @Override
                    public void onSyncError(String message) {
                        notifyFailure(listener, new AssessmentStateException(message));
                    }
                });
        sync.send(eventsJson);
    }

    /**
     * The server's state replaces the local one; events added while the sync ran (after the
     * sentCount that went up) stay pending on it.
     */
    private void takeServerState(AssessmentState serverState, String synchronizationId, int sentCount) {
        synchronized (this) {
            String laterEvents = null;
            if (assessmentState.getEventCount() > sentCount) {
                assessmentState.removeSyncedEvents(sentCount);
                laterEvents = assessmentState.getEventsJSON();
            }
            if (serverState.getLocation() == null && assessmentState.getLocation() != null) {
                serverState.setLocation(assessmentState.getLocation());
            }
            if (laterEvents != null) {
                try {
                    org.json.JSONArray events = new org.json.JSONArray(laterEvents);
                    for (int i = 0; i < events.length(); i++) {
                        serverState.addEvent(events.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    LogInstrumentation.e(TAG, "Pending events could not be carried over.", e);
                }
            }
            assessmentState = serverState;
            syncInfo = new AvalonSyncInfo(synchronizationId, syncInfo == null ? null : syncInfo.getPreviousEventID());
            spineItemLocationFromState = serverState.getLocation();
        }
        save();
        saveSyncInfo();
    }

    private static void notifyFailure(AssessmentSyncListener listener, Exception error) {
        LogInstrumentation.e(TAG, "Event sync failed: " + error.getMessage());
        if (listener != null) {
            listener.onEventSyncFailure(error);
        }
    }

    /**
     * Writes the state to its persistence file.
     */
    public synchronized void save() {
        writeText(persistenceFile, assessmentState.serialize());
    }

    private synchronized void saveSyncInfo() {
        if (syncInfo == null) {
            return;
        }
        try {
            writeText(syncInfoFile(persistenceFile), JSONObjectInstrumentation.toString(syncInfo.toJSON()));
        } catch (JSONException e) {
            LogInstrumentation.e(TAG, "Sync info could not be encoded.", e);
        }
    }

    private static File syncInfoFile(File persistenceFile) {
        return new File(persistenceFile.getPath() + SYNC_INFO_SUFFIX);
    }

    private static AvalonSyncInfo readSyncInfo(File persistenceFile) {
        String text = readText(syncInfoFile(persistenceFile));
        if (!TextUtils.isEmpty(text)) {
            try {
                return AvalonSyncInfo.fromJSON(new JSONObject(text));
            } catch (JSONException e) {
                LogInstrumentation.e(TAG, "Stored sync info could not be read.", e);
            }
        }
        return new AvalonSyncInfo(null, null);
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogInstrumentation.e(TAG, "Could not read " + file, e);
            return null;
        }
    }

    private static void writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            LogInstrumentation.e(TAG, "Could not create " + parent);
            return;
        }
        // Written beside the file first and then moved over it, so a crash never leaves half a
        // state behind.
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            LogInstrumentation.e(TAG, "Could not write " + file, e);
            return;
        }
        if (!temp.renameTo(file)) {
            LogInstrumentation.e(TAG, "Could not replace " + file);
        }
    }
}
