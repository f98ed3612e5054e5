/*
 * Stand-in for the assessment-state sync server (a remote service that can't be had): a small
 * working replacement on this machine for the one request the app's sync code makes
 * (AssessmentStateSync). Its address comes from settings, never from a fixed IP.
 */
package com.landeto.statesync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST {url} with {"synchronizationId", "previousEventId", "assignmentToken", "requesterId",
 * "userId", "events": [...]} answers 200 {"synchronizationId": a new id, "state": {...}}: the state
 * the request's synchronization id names (or, for an id it doesn't know, the assignment's latest,
 * or the assignment's seed), with the events folded in as the engine folds them ("answered" adds
 * an answer, a time log adds to the time spent). Each synchronization id keeps its state and the
 * events that made it. An assignment with no state and no seed gets 404; a body that is not JSON,
 * 400. Seeds are the assignment's initial state: {@link #seed}, or the file
 * {seedsDirectory}/{assignmentToken}.json.
 * <p>
 * Settings (system properties, or the environment as STATESYNC_HOST, ...): statesync.host (the
 * name to listen on, default localhost), statesync.port (default 0: any free port),
 * statesync.path (default /sync), statesync.seeds (the seeds directory, optional).
 * {@code java -cp <app classes and libraries> com.landeto.statesync.StateSyncServer} runs it and
 * prints its URL.
 */
public class StateSyncServer extends NanoHTTPD {

    /** One synchronization id's state and the events it was made from. */
    public static final class Snapshot {
        public final String assignmentToken;
        public final JsonObject state;
        public final JsonArray events;

        Snapshot(String assignmentToken, JsonObject state, JsonArray events) {
            this.assignmentToken = assignmentToken;
            this.state = state;
            this.events = events;
        }
    }

    private final String host;
    private final String path;
    private final File seedsDirectory;
    private final Map<String, JsonObject> seeds = new HashMap<>();
    private final Map<String, Snapshot> snapshots = new HashMap<>();
    private final Map<String, String> latestIds = new HashMap<>();

    public StateSyncServer(String host, int port, String path, File seedsDirectory) {
        super(host, port);
        this.host = host;
        this.path = path;
        this.seedsDirectory = seedsDirectory;
    }

    /** A server as the settings say. */
    public static StateSyncServer fromSettings() {
        String seeds = setting("statesync.seeds", null);
        return new StateSyncServer(setting("statesync.host", "localhost"),
                Integer.parseInt(setting("statesync.port", "0")), setting("statesync.path", "/sync"),
                seeds == null ? null : new File(seeds));
    }

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return value == null || value.isEmpty() ? fallback : value;
    }

    public void start() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    /** The address the app's sync parameters take (progressSyncURL). */
    public String getUrl() {
        return "http://" + host + ":" + getListeningPort() + path;
    }

    /** Gives an assignment its initial state (the learning objectives it assesses). */
    public synchronized void seed(String assignmentToken, String stateJson) {
        seeds.put(assignmentToken, JsonParser.parseString(stateJson).getAsJsonObject());
    }

    public synchronized Snapshot snapshot(String synchronizationId) {
        return snapshots.get(synchronizationId);
    }

    public synchronized String latestSynchronizationId(String assignmentToken) {
        return latestIds.get(assignmentToken);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !path.equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No such request.");
        }
        JsonObject request;
        try {
            Map<String, String> body = new HashMap<>();
            session.parseBody(body);
            request = JsonParser.parseString(String.valueOf(body.get("postData"))).getAsJsonObject();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Body is not a JSON object.");
        }
        String token = text(request, "assignmentToken");
        JsonArray events = request.has("events") && request.get("events").isJsonArray()
                ? request.getAsJsonArray("events") : new JsonArray();
        String newId;
        JsonObject state;
        synchronized (this) {
            JsonObject base = baseState(token, text(request, "synchronizationId"));
            if (base == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT,
                        "No state for assignment " + token + ".");
            }
            state = base.deepCopy();
            for (JsonElement event : events) {
                if (event.isJsonObject()) {
                    fold(state, event.getAsJsonObject());
                }
            }
            state.add("events", new JsonArray());
            newId = UUID.randomUUID().toString();
            snapshots.put(newId, new Snapshot(token, state, events));
            latestIds.put(token, newId);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("synchronizationId", newId);
        reply.add("state", state);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private JsonObject baseState(String token, String synchronizationId) {
        Snapshot known = synchronizationId == null ? null : snapshots.get(synchronizationId);
        if (known != null && known.assignmentToken != null && known.assignmentToken.equals(token)) {
            return known.state;
        }
        String latest = latestIds.get(token);
        if (latest != null) {
            return snapshots.get(latest).state;
        }
        if (!seeds.containsKey(token) && token != null && seedsDirectory != null) {
            File file = new File(seedsDirectory, token + ".json");
            try {
                seeds.put(token, JsonParser.parseString(
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (Exception e) {
                return null;
            }
        }
        return seeds.get(token);
    }

    /** As calculon's AssessmentState.addEvent: an answer is recorded, a time log adds up. */
    private static void fold(JsonObject state, JsonObject event) {
        JsonObject entity = event.has("entity") && event.get("entity").isJsonObject()
                ? event.getAsJsonObject("entity") : new JsonObject();
        if ("answered".equals(text(event, "type")) && entity.has("question") && entity.get("question").isJsonObject()) {
            JsonObject question = entity.getAsJsonObject("question");
            JsonObject answer = new JsonObject();
            answer.addProperty("assessmentItemId", text(question, "questionExternalId"));
            answer.addProperty("learningObjectiveId", text(question, "learningObjectiveId"));
            answer.addProperty("correctness", number(entity, "responseCorrectness"));
            answer.addProperty("recharge", "recharge".equals(text(entity, "assignmentMode")));
            if (!state.has("answers") || !state.get("answers").isJsonArray()) {
                state.add("answers", new JsonArray());
            }
            state.getAsJsonArray("answers").add(answer);
        }
        if (entity.has("elapsedTimeInSeconds")) {
            JsonObject time = state.has("timeSpent") && state.get("timeSpent").isJsonObject()
                    ? state.getAsJsonObject("timeSpent") : new JsonObject();
            time.addProperty("overall", number(time, "overall") + number(entity, "elapsedTimeInSeconds"));
            time.addProperty("learning", number(time, "learning") + number(entity, "elapsedTimeInLearningInSeconds"));
            time.addProperty("questions", number(time, "questions") + number(entity, "elapsedTimeInQuestionsInSeconds"));
            state.add("timeSpent", time);
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(JsonObject json, String key) {
        JsonElement value = json.get(key);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws Exception {
        StateSyncServer server = fromSettings();
        server.start();
        System.out.println("State sync server at " + server.getUrl());
        Thread.currentThread().join();
    }
}
