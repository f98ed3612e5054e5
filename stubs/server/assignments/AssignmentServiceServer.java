/*
 * Stand-in for the app's assignment REST service, which can't be had here: a small HTTP server
 * (NanoHTTPD) on this machine that answers the calls api.AssignmentClient makes.
 */
package server.assignments;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stands in for the app's assignment REST service (which cannot be had): a small HTTP server on
 * this machine answering the calls that api.AssignmentClient makes, in the shapes the app reads.
 *
 * <ul>
 * <li>GET  /assignments?types=smartbook,a2 : the entries (AssignmentEntry JSON array)</li>
 * <li>GET  /assignments/{service}/{id}/info?includeAssessmentState=true|false : AssignmentInfo;
 *      the initial assessment state's "state" is sent only when asked for</li>
 * <li>POST /assignments/{service}/{id}/sessions : {"sessionID", "isBookless"}; the assignment's
 *      initial assessment state becomes the session's seed in the state-sync stand-in's seeds
 *      folder, when there is one (setting statesync.seeds, as that stand-in reads it)</li>
 * <li>GET  /assignments/{service}/{id}/package : the smart package JSON</li>
 * <li>GET  /sessions/{sessionId}/info and /sessions/{sessionId}/package : the same for the
 *      assignment that session was started for, or that a banner token (the session of the
 *      assignment link carrying it) opens</li>
 * <li>GET  /banner/info?avalonToken=... : the info of the assignment a banner token opens</li>
 * <li>GET  /content/{path} : a file of the data folder (a package's chunks, learning resources,
 *      search metadata); a package's addresses relative to this service are sent resolved</li>
 * </ul>
 * Every call but /content/ needs an "Authorization: Bearer ..." header (401 otherwise); when the
 * server is given an access token, the header must carry that token.
 *
 * <p>Data: {@link #addAssignment} in code, or a folder given to {@link #main}: one sub-folder per
 * assignment holding entry.json, info.json and optionally package.json and bannerToken.txt, and
 * the content files that the packages name (served under /content/).
 * The port and folder are settings: system properties assignment.service.port (0 or absent: any
 * free port) and assignment.service.data; the app is pointed at the printed address through
 * api.AssignmentServiceSettings.
 */
public final class AssignmentServiceServer extends NanoHTTPD {

    private static final String JSON = "application/json";

    private static final class Assignment {
        final JsonObject entry;
        final JsonObject info;
        final String packageJson;
        final boolean bookless;

        Assignment(JsonObject entry, JsonObject info, String packageJson, boolean bookless) {
            this.entry = entry;
            this.info = info;
            this.packageJson = packageJson;
            this.bookless = bookless;
        }

        String key() {
            return key(entry.get("service").getAsString(), entry.get("id").getAsString());
        }

        static String key(String service, String id) {
            return service + "/" + id;
        }
    }

    private final String accessToken;
    private final Map<String, Assignment> assignments = new LinkedHashMap<>();
    private final Map<String, Assignment> sessions = new HashMap<>();
    private final Map<String, Assignment> bannerTokens = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private File dataFolder;
    private File stateSeeds;

    /**
     * @param hostname    the address to listen on, e.g. "localhost"
     * @param port        0 for any free port
     * @param accessToken the only bearer token accepted, or null to accept any
     */
    public AssignmentServiceServer(String hostname, int port, String accessToken) {
        super(hostname, port);
        this.accessToken = accessToken;
    }

    /** Starts serving; {@link #baseUrl()} then gives the address to configure in the app. */
    public AssignmentServiceServer startServer() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public String baseUrl() {
        String host = getHostname() == null ? "localhost" : getHostname();
        return "http://" + host + ":" + getListeningPort() + "/";
    }

    /** Adds an assignment: its entry and info JSON, its package JSON (may be null). */
    public synchronized void addAssignment(String entryJson, String infoJson, String packageJson,
                                           boolean bookless, String bannerToken) {
        Assignment assignment = new Assignment(
                JsonParser.parseString(entryJson).getAsJsonObject(),
                JsonParser.parseString(infoJson).getAsJsonObject(),
                packageJson, bookless);
        assignments.put(assignment.key(), assignment);
        if (bannerToken != null) {
            bannerTokens.put(bannerToken, assignment);
        }
    }

    /** Method and path of every request received, in order. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        requestLog.add(session.getMethod() + " " + uri);
        if (session.getMethod() == Method.POST) {
            try {
                // The body is read so that the next request on the connection starts clean.
                session.parseBody(new HashMap<>());
            } catch (IOException | ResponseException e) {
                return error(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
            }
        }
        if (uri.startsWith("/content/") && session.getMethod() == Method.GET) {
            // Content files are public addresses, fetched without the access token.
            try {
                return content(uri.substring("/content/".length()));
            } catch (IOException e) {
                return error(Response.Status.INTERNAL_ERROR, String.valueOf(e.getMessage()));
            }
        }
        String authorization = session.getHeaders().get("authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || (accessToken != null && !authorization.equals("Bearer " + accessToken))) {
            return error(Response.Status.UNAUTHORIZED, "missing or wrong access token");
        }
        String[] path = uri.replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = session.getParms();
        try {
            if (path.length == 1 && path[0].equals("assignments") && session.getMethod() == Method.GET) {
                return listEntries(query.get("types"));
            }
            if (path.length == 4 && path[0].equals("assignments")) {
                Assignment assignment = assignments.get(Assignment.key(path[1], path[2]));
                if (assignment == null) {
                    return error(Response.Status.NOT_FOUND, "no assignment " + path[1] + "/" + path[2]);
                }
                switch (path[3]) {
                    case "info":
                        return info(assignment, Boolean.parseBoolean(query.get("includeAssessmentState")));
                    case "sessions":
                        if (session.getMethod() != Method.POST) break;
                        return startSession(assignment);
                    case "package":
                        return smartPackage(assignment);
                    default:
                        break;
                }
            }
            if (path.length == 3 && path[0].equals("sessions")) {
                // A banner (Avalon) token is the session of the link that carries it.
                Assignment assignment = sessions.containsKey(path[1])
                        ? sessions.get(path[1]) : bannerTokens.get(path[1]);
                if (assignment == null) {
                    return error(Response.Status.NOT_FOUND, "no session " + path[1]);
                }
                if (path[2].equals("info")) return info(assignment, true);
                if (path[2].equals("package")) return smartPackage(assignment);
            }
            if (path.length == 2 && path[0].equals("banner") && path[1].equals("info")) {
                Assignment assignment = bannerTokens.get(query.get("avalonToken"));
                if (assignment == null) {
                    return error(Response.Status.NOT_FOUND, "unknown avalon token");
                }
                return info(assignment, true);
            }
        } catch (RuntimeException | IOException e) {
            return error(Response.Status.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
        return error(Response.Status.NOT_FOUND, "no such call: " + session.getMethod() + " " + uri);
    }

    private Response listEntries(String types) {
        JsonArray entries = new JsonArray();
        for (Assignment assignment : assignments.values()) {
            JsonElement type = assignment.entry.get("type");
            if (types == null || types.isEmpty() || type == null || type.isJsonNull()
                    || containsIgnoreCase(types.split(","), type.getAsString())) {
                entries.add(assignment.entry);
            }
        }
        return json(entries.toString());
    }

    private static boolean containsIgnoreCase(String[] values, String value) {
        for (String each : values) {
            if (each.trim().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private Response info(Assignment assignment, boolean includeAssessmentState) {
        JsonObject info = assignment.info.deepCopy();
        JsonElement state = info.get("initialAssessmentState");
        if (!includeAssessmentState && state != null && state.isJsonObject()) {
            state.getAsJsonObject().remove("state");
        }
        return json(info.toString());
    }

    /** The state-sync stand-in's seeds folder, where each new session's initial state goes. */
    public void setStateSeeds(File folder) {
        stateSeeds = folder;
    }

    private Response startSession(Assignment assignment) throws IOException {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, assignment);
        JsonElement initial = assignment.info.get("initialAssessmentState");
        if (stateSeeds != null && initial != null && initial.isJsonObject() && initial.getAsJsonObject().has("state")) {
            Files.write(new File(stateSeeds, sessionId + ".json").toPath(),
                    initial.getAsJsonObject().get("state").toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject body = new JsonObject();
        body.addProperty("sessionID", sessionId);
        body.addProperty("isBookless", assignment.bookless);
        return json(body.toString());
    }

    private Response smartPackage(Assignment assignment) {
        if (assignment.packageJson == null) {
            return error(Response.Status.NOT_FOUND, "the assignment has no package");
        }
        JsonObject pkg = JsonParser.parseString(assignment.packageJson).getAsJsonObject();
        resolveAddresses(pkg);
        return json(pkg.toString());
    }

    /** Every "...URL" value that is relative (no scheme) becomes an address on this service. */
    private void resolveAddresses(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) resolveAddresses(each);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (field.getKey().endsWith("URL") && value.isJsonPrimitive() && !value.getAsString().isEmpty()
                        && !value.getAsString().contains("://")) {
                    field.setValue(new JsonPrimitive(URI.create(baseUrl()).resolve(value.getAsString()).toString()));
                } else {
                    resolveAddresses(value);
                }
            }
        }
    }

    private Response content(String relativePath) throws IOException {
        File file = dataFolder == null ? null : new File(dataFolder, relativePath);
        if (file == null || !file.isFile()
                || !file.getCanonicalPath().startsWith(dataFolder.getCanonicalPath() + File.separator)) {
            return error(Response.Status.NOT_FOUND, "no file " + relativePath);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                Files.newInputStream(file.toPath()), file.length());
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, body);
    }

    private static Response error(Response.Status status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return newFixedLengthResponse(status, JSON, body.toString());
    }

    /** Loads the assignments of a data folder (see the class comment). */
    public void loadFolder(File folder) throws IOException {
        dataFolder = folder;
        File[] children = folder.listFiles(File::isDirectory);
        if (children == null) return;
        for (File child : children) {
            File entry = new File(child, "entry.json");
            File info = new File(child, "info.json");
            if (!entry.isFile() || !info.isFile()) continue;
            File pkg = new File(child, "package.json");
            File token = new File(child, "bannerToken.txt");
            addAssignment(read(entry), read(info), pkg.isFile() ? read(pkg) : null,
                    new File(child, "bookless").exists(), token.isFile() ? read(token).trim() : null);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.getInteger("assignment.service.port", 0);
        String host = System.getProperty("assignment.service.host", "localhost");
        AssignmentServiceServer server = new AssignmentServiceServer(host, port,
                System.getProperty("assignment.service.token"));
        String data = System.getProperty("assignment.service.data");
        if (data != null) {
            server.loadFolder(new File(data));
        }
        String seeds = System.getProperty("statesync.seeds");
        if (seeds != null) {
            server.setStateSeeds(new File(seeds));
        }
        server.startServer();
        System.out.println("Assignment service stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
