/*
 * Drives AssessmentStateManager and the AssessmentState engine against a state kept in a temporary
 * file, and against a local NanoHTTPD server that stands in for the sync server. setUp writes
 * PACKAGE_STATE to that file and installs a fresh shared CalculonEngine. tearDown stops any server
 * and clears the engine again. The load helper hands the callback-based create a holder and
 * returns whatever it received. The sync helper blocks on a latch until the listener reports
 * success or failure. The engine-rule tests build an AssessmentState directly and feed it
 * JSON-encoded events, so neither the manager nor the file takes part.
 */
package com.landeto.avalonSdk.assessmentState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.calculon.CalculonExecutorProvider;
import com.landeto.avalonSdk.models.assessmentState.AssessmentState;
import com.landeto.avalonSdk.models.events.AvalonQuestionEntity;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEvent;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.avalonSdk.models.user.AvalonUserContext;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fi.iki.elonen.NanoHTTPD;

/**
 * The assessment state of an assignment: the Calculon engine (the raw scripts on Rhino) computes
 * completion and progress from the answers, the manager keeps the state in its file, and syncs
 * the pending events with a sync server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AssessmentStateManagerTest {

    /** Two objectives as a content package lays them out: lo-1 needs 2 correct of 3 items. */
    private static final String PACKAGE_STATE = "{\"assignmentMode\":\"newMaterial\",\"learningObjectives\":["
            + "{\"id\":\"lo-1\",\"assessmentItemIds\":[\"q-1\",\"q-2\",\"q-3\"],\"requiredCorrect\":2},"
            + "{\"id\":\"lo-2\",\"assessmentItemIds\":[\"q-4\"]}],\"answers\":[],\"events\":[]}";

    /**
     * Each test gets a new directory, so no state file carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every context() call points the manager at this path, so two managers loaded in one test
     * read and write the same file.
     */
    private File stateFile;
    /**
     * Set by startServer or by a test's own server so that tearDown can stop it; it stays null in
     * tests that never sync.
     */
    private NanoHTTPD server;

    @Before
    public void setUp() throws IOException {
        // A new engine for each test; engineState reaches it through getSharedInstance, and the
        // manager's completion and progress figures are asserted from the engine's results.
        CalculonEngine.sharedInstance = new CalculonEngine(new CalculonExecutorProvider(RuntimeEnvironment.getApplication()));
        // The "state" subfolder does not exist under the temporary root, so mkdirs must run before
        // the write or Files.write would fail.
        stateFile = new File(folder.getRoot(), "state/assignment.json");
        stateFile.getParentFile().mkdirs();
        // Every test starts from the package layout with no answers and no pending events.
        Files.write(stateFile.toPath(), PACKAGE_STATE.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Only the sync tests start a server.
        if (server != null) {
            server.stop();
        }
        // Cleared so that nothing after this test can reach its engine through the static field.
        CalculonEngine.sharedInstance = null;
    }

    // --- the job: answering probes, completion, progress, persistence ---

    @Test
    public void answersMoveCompletionAndProgressAndTheStateReadsBackFromItsFile() throws Exception {
        // With no sync URL, the manager works against its file alone.
        AssessmentStateManager manager = load(context(null));
        assertEquals(CompletionState.NOT_STARTED, manager.getCompletionState().getName());
        // Before any answer, the first probe is the first item of the first objective.
        assertEquals("q-1", manager.assessmentSequence.getNextAssessmentItemId(null));

        // q-1 is right and q-2 is wrong; with requiredCorrect 2, lo-1's progress is 1/2 = 0.5.
        manager.addEvent(answer("q-1", "lo-1", 1f));
        manager.addEvent(answer("q-2", "lo-1", 0f));
        manager.setCurrentCfi("epubcfi(/6/4[chap01]!/4/2:0)");

        // The answer count of 2 includes the wrong answer. Overall progress is the mean of lo-1 at
        // 0.5 and lo-2 at 0, which gives 0.25.
        assertEquals(CompletionState.IN_PROGRESS, manager.getCompletionState().getName());
        assertEquals(0.5, manager.getLearningObjectiveProgress().getProgress("lo-1"), 1e-9);
        assertEquals(2, manager.getLearningObjectiveProgress().getLearningObjectiveAnswerCount("lo-1"));
        assertEquals(0.25, manager.getAssessmentState().getOverallProgress(), 1e-9);

        // A second manager on the same file, so everything asserted on it must have been written
        // out by addEvent and setCurrentCfi.
        AssessmentStateManager reloaded = load(context(null));
        assertEquals(0.5, reloaded.getLearningObjectiveProgress().getProgress("lo-1"), 1e-9);
        assertEquals(2, reloaded.getAssessmentState().getEventCount());
        assertEquals("epubcfi(/6/4[chap01]!/4/2:0)", reloaded.spineItemLocationFromState);
        assertEquals(manager.syncInfo.getPreviousEventID(), reloaded.syncInfo.getPreviousEventID());

        // q-3 brings lo-1 to 2 correct of the 2 required, and q-4 completes lo-2. With both
        // objectives complete the score is 1.0 and no probe is left to offer.
        reloaded.addEvent(answer("q-3", "lo-1", 1f));
        reloaded.addEvent(answer("q-4", "lo-2", 1f));
        CompletionState done = reloaded.getCompletionState();
        assertTrue(done.isCompleted());
        assertEquals(1.0, done.getOverallCompletionScore(), 1e-9);
        assertNull(reloaded.assessmentSequence.getNextAssessmentItemId("q-4"));
    }

    /**
     * Raised through load, because create cannot read a state that has no file.
     */
    @Test(expected = AssessmentStateException.class)
    public void aMissingStateFileIsRefused() throws Exception {
        stateFile.delete();
        load(context(null));
    }

    // --- the engine's rules ---

    @Test
    public void nextProbeSkipsCorrectItemsAndOffersTheCurrentOneAgainOnlyWhenNothingElseIsLeft() {
        // Events go to the engine as JSON through JSONEncode, which is the same form the manager
        // stores.
        AssessmentState state = engineState(PACKAGE_STATE);
        state.addEvent(answer("q-1", "lo-1", 0f).JSONEncode());
        // The next probe is the first item after the current one in the objective's list that is
        // not yet correct.
        assertEquals("q-2", state.getNextAssessmentItemId("q-1"));
        state.addEvent(answer("q-2", "lo-1", 1f).JSONEncode());
        // From q-3 the round wraps past the correct q-2 back to the wrong q-1.
        assertEquals("q-1", state.getNextAssessmentItemId("q-3"));
        state.addEvent(answer("q-3", "lo-1", 0f).JSONEncode());
        // From q-1 the correct q-2 is skipped and the wrong q-3 comes next.
        assertEquals("q-3", state.getNextAssessmentItemId("q-1"));

        // An objective with a single item, answered wrong, leaves only the current item to offer
        // again.
        AssessmentState single = engineState("{\"learningObjectives\":[{\"id\":\"lo\",\"assessmentItemIds\":[\"only\"]}]}");
        single.addEvent(answer("only", "lo", 0f).JSONEncode());
        assertEquals("only", single.getNextAssessmentItemId("only"));
    }

    @Test
    public void nextProbeComesFromTheFirstIncompleteObjective() {
        AssessmentState state = engineState(PACKAGE_STATE);
        state.addEvent(answer("q-1", "lo-1", 1f).JSONEncode());
        state.addEvent(answer("q-3", "lo-1", 1f).JSONEncode());
        // lo-1 is complete with 2 of its 3 items, so its unanswered q-2 is not offered.
        assertEquals("q-4", state.getNextAssessmentItemId("q-3"));
    }

    @Test
    public void onlyFullyCorrectAnswersCountAndAnAnswerWithoutObjectiveCountsForItsItemsObjective() {
        AssessmentState state = engineState(PACKAGE_STATE);
        // A correctness of 0.5 counts for nothing toward lo-1, yet any answer is enough to move
        // the state out of NOT_STARTED.
        state.addEvent(answer("q-1", "lo-1", 0.5f).JSONEncode());
        assertEquals(0.0, state.getLearningObjectiveProgress("lo-1"), 1e-9);
        assertEquals(CompletionState.IN_PROGRESS, state.getCompletionState().getName());

        // The null objective is resolved from q-4 being listed under lo-2; with no
        // requiredCorrect, one correct answer of its one item gives 1.0.
        state.addEvent(answer("q-4", null, 1f).JSONEncode());
        assertEquals(1.0, state.getLearningObjectiveProgress("lo-2"), 1e-9);
        // One of two objectives is complete, so the score is 0.5. Progress is the mean of lo-1 at
        // 0 and lo-2 at 1, also 0.5.
        assertEquals(1, state.getCompletedLearningObjectiveCount());
        assertEquals(0.5, state.getOverallCompletionScore(), 1e-9);
        assertEquals(0.5, state.getOverallProgress(), 1e-9);
        // An unknown objective id reads as 0 progress rather than failing.
        assertEquals(0.0, state.getLearningObjectiveProgress("no-such-objective"), 1e-9);
    }

    @Test
    public void aStateWithoutObjectivesIsNeverCompleted() {
        // With no objectives there is nothing to complete, so the state stays NOT_STARTED with a
        // score of 0.
        AssessmentState state = engineState("{\"learningObjectives\":[]}");
        assertEquals(CompletionState.NOT_STARTED, state.getCompletionState().getName());
        assertEquals(0.0, state.getOverallCompletionScore(), 1e-9);
    }

    // --- sync with the sync server ---

    @Test
    public void syncSendsThePendingEventsAndTakesTheServersState() throws Exception {
        // The server thread uses offer, so a fifth request would be dropped rather than block the
        // server.
        BlockingQueue<JSONObject> requests = new ArrayBlockingQueue<>(4);
        // The server's state has q-1 right for its only objective, so taking it completes the
        // assignment even though the pending event sent was wrong.
        String serverState = "{\"learningObjectives\":[{\"id\":\"lo-1\",\"assessmentItemIds\":[\"q-1\"]}],"
                + "\"answers\":[{\"assessmentItemId\":\"q-1\",\"learningObjectiveId\":\"lo-1\",\"correctness\":1}]}";
        String url = startServer(requests, NanoHTTPD.Response.Status.OK,
                "{\"synchronizationId\":\"sync-2\",\"state\":" + serverState + "}");
        AssessmentStateManager manager = load(context(url));
        // The request must carry sync-1, and the reply's sync-2 must replace it.
        manager.updateSyncInfo(new AvalonSyncInfo("sync-1", null));
        manager.addEvent(answer("q-1", "lo-1", 0f));

        // null means onEventSyncSuccess was called.
        assertEquals(null, sync(manager));

        // Waits up to 5 seconds for the server thread to record the body it parsed.
        JSONObject request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("sync-1", request.getString("synchronizationId"));
        assertEquals("token-7", request.getString("assignmentToken"));
        assertEquals("user-1", request.getString("userId"));
        JSONArray events = request.getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals("answered", events.getJSONObject(0).getString("type"));

        // After a successful sync nothing is pending, and completion comes from the server's
        // state.
        assertEquals(0, manager.getAssessmentState().getEventCount());
        assertTrue(manager.getCompletionState().isCompleted());
        // Reloading shows that the new synchronization id and the server's state were written to
        // the file.
        AssessmentStateManager reloaded = load(context(url));
        assertEquals("sync-2", reloaded.syncInfo.getSynchronizationID());
        assertTrue(reloaded.getCompletionState().isCompleted());
    }

    @Test
    public void eventsAddedWhileTheSyncRunsStayPendingOnTheServersState() throws Exception {
        // received opens once the request reaches the server, and answerNow holds the reply back
        // until the test has added an answer mid-sync.
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch answerNow = new CountDownLatch(1);
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                received.countDown();
                try {
                    // If answerNow is never released, the server still replies after 5 seconds.
                    answerNow.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"synchronizationId\":\"sync-2\",\"state\":" + PACKAGE_STATE + "}");
            }
        };
        // Started with the library's read timeout on a non-daemon thread.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        // Port 0 lets the system choose a free port, which getListeningPort then reports.
        AssessmentStateManager manager = load(context("http://127.0.0.1:" + server.getListeningPort() + "/sync"));
        manager.addEvent(answer("q-1", "lo-1", 1f));

        AtomicReference<Exception> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The test goes on while the request is in flight, so syncEvents must return before the
        // server's reply.
        manager.syncEvents(listener(outcome, done), false);
        assertTrue(received.await(5, TimeUnit.SECONDS));
        // Added after the request left, so it is not part of what was sent.
        manager.addEvent(answer("q-4", "lo-2", 1f));
        answerNow.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertNull(outcome.get());
        // Only q-4 is still pending, and it is applied on top of the server's unanswered
        // PACKAGE_STATE, which gives lo-2 a progress of 1.0.
        assertEquals(1, manager.getAssessmentState().getEventCount());
        assertEquals(1.0, manager.getLearningObjectiveProgress().getProgress("lo-2"), 1e-9);
        // The server's state knew nothing of q-1, and the sent event is not replayed on it.
        assertEquals(0.0, manager.getLearningObjectiveProgress().getProgress("lo-1"), 1e-9);
    }

    @Test
    public void aServerThatIsDownOrRefusesKeepsTheEventsPending() throws Exception {
        // Binds to a free port and closes it at once, so connecting there is refused.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            freePort = socket.getLocalPort();
        }
        AssessmentStateManager down = load(context("http://127.0.0.1:" + freePort + "/sync"));
        down.addEvent(answer("q-1", "lo-1", 1f));
        // The failure reaches onEventSyncFailure and the answer stays pending.
        assertTrue(sync(down) instanceof AssessmentStateException);
        assertEquals(1, down.getAssessmentState().getEventCount());

        // A reply with the synchronization id the request was made on is no new state.
        String url = startServer(new ArrayBlockingQueue<>(4), NanoHTTPD.Response.Status.OK,
                "{\"synchronizationId\":\"sync-1\",\"state\":" + PACKAGE_STATE + "}");
        AssessmentStateManager stale = load(context(url));
        stale.updateSyncInfo(new AvalonSyncInfo("sync-1", null));
        // Replying with the same id counts as a failure: the event stays and the stored id is
        // unchanged.
        assertTrue(sync(stale) instanceof AssessmentStateException);
        assertEquals(1, stale.getAssessmentState().getEventCount());
        assertEquals("sync-1", stale.syncInfo.getSynchronizationID());
    }

    @Test
    public void withoutASyncServerTheSyncIsIgnorable() throws Exception {
        AssessmentStateManager manager = load(context(null));
        manager.addEvent(answer("q-1", "lo-1", 1f));
        // With no sync parameters the manager reports this exception type and keeps the answer
        // pending.
        assertTrue(sync(manager) instanceof Exceptions.IgnorableSyncException);
        assertEquals(1, manager.getAssessmentState().getEventCount());
    }

    // --- helpers ---

    private AvalonUserContext context(String syncUrl) {
        // token-7 and user-1 are the values the sync test expects in the request body.
        return AvalonUserContext.builder()
                .setUserId("user-1")
                .setDueDate(new Date())
                .setSyncParameters(syncUrl == null ? null : new AvalonSyncParameters(syncUrl, "token-7", "publish-3"))
                .setPersistenceFileUrl(stateFile.getPath())
                .build();
    }

    /**
     * The result is read as soon as create returns, so the manager is only seen if create delivers
     * it synchronously; otherwise this returns null.
     */
    private static AssessmentStateManager load(AvalonUserContext context) throws AssessmentStateException {
        AtomicReference<AssessmentStateManager> result = new AtomicReference<>();
        AssessmentStateManager.create(context, false, result::set);
        return result.get();
    }

    private static AssessmentState engineState(String json) {
        // Uses the engine installed by setUp.
        return CalculonEngine.getSharedInstance().createAssessmentState(json);
    }

    private static AvalonQuestionResponseEvent answer(String itemId, String objectiveId, float correctness) {
        // The enum values are always the first constant, since no test here depends on them.
        return new AvalonQuestionResponseEvent(new AvalonQuestionEntity("publish-3", itemId, objectiveId),
                AvalonAssignmentMode.values()[0], AvalonAssessmentMode.values()[0], "response", "choice",
                correctness, AvalonConfidence.values()[0], 3f, null);
    }

    /** Runs one sync and returns its failure, or null on success. */
    private static Exception sync(AssessmentStateManager manager) throws InterruptedException {
        // outcome stays null unless onEventSyncFailure sets it.
        AtomicReference<Exception> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        manager.syncEvents(listener(outcome, done), false);
        // Fails the test if neither listener method runs within 10 seconds.
        assertTrue("sync did not finish", done.await(10, TimeUnit.SECONDS));
        return outcome.get();
    }

    /**
     * Both callbacks release the latch; only the failure path records an exception.
     */
    private static AssessmentSyncListener listener(AtomicReference<Exception> outcome, CountDownLatch done) {
        return new AssessmentSyncListener() {
            @Override
            public void onEventSyncSuccess() {
                done.countDown();
            }

            @Override
            public void onEventSyncFailure(Exception error) {
                outcome.set(error);
                done.countDown();
            }
        };
    }

    /**
     * Every request gets the same status and reply, whatever it contains.
     */
    private String startServer(BlockingQueue<JSONObject> requests, NanoHTTPD.Response.Status status, String reply) throws IOException {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    Map<String, String> body = new HashMap<>();
                    // NanoHTTPD puts a raw, non-form POST body under the "postData" key.
                    session.parseBody(body);
                    requests.offer(new JSONObject(body.get("postData")));
                } catch (Exception e) {
                    // A body that is missing or not JSON gets a 400, which the manager sees as a
                    // failed sync.
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
                }
                return newFixedLengthResponse(status, "application/json", reply);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        return "http://127.0.0.1:" + server.getListeningPort() + "/sync";
    }
}
