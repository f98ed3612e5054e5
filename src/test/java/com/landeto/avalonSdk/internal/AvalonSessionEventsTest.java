/*
 * Checks the events a running assignment session adds to its assessment state, other than answers.
 * launch writes STATE to a temporary file and reads the package resource. It then sets up the
 * AvalonCore singleton with launcher params and a state manager, and checks the first probe. The
 * time tests run SessionTimerTask ticks by hand and move the app in and out of the foreground
 * through AvalonLifecycleObserver. The feedback test drives ProbeFeedbackActivity. Every assertion
 * reads the newest event from the manager's events JSON, and reflection reaches the core's private
 * timer and state-manager fields.
 */
package com.landeto.avalonSdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.assessmentState.AssessmentStateConfig;
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.launcher.AvalonLauncherParams;
import com.landeto.avalonSdk.learningSession.SessionTimer;
import com.landeto.avalonSdk.learningSession.SessionTimerTask;
import com.landeto.avalonSdk.learningSession.TimeTracker;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.models.events.AvalonQuestionEntity;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEntity;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator;
import com.landeto.avalonSdk.models.spkgv6.SmartPackage;
import com.landeto.avalonSdk.views.ProbeFeedbackActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The events a session adds to the assessment state besides answers: the time spent, recorded at
 * the session timer's interval and when the app leaves the foreground (timing pauses while it is
 * away), and the learner's feedback on a probe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AvalonSessionEventsTest {

    /** The state the package's objectives start from (the package in src/test/resources/avalon). */
    private static final String STATE = "{\"assignmentMode\":\"newMaterial\",\"learningObjectives\":["
            + "{\"id\":\"101\",\"assessmentItemIds\":[\"mc1\",\"mc2\",\"tf1\",\"m1\"]},"
            + "{\"id\":\"102\",\"assessmentItemIds\":[\"o1\",\"st1\",\"f1\",\"tf2\"]}],\"answers\":[],\"events\":[]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both are set in launch and shared by the test that follows.
     */
    private AvalonCore core;
    private AssessmentStateManager manager;

    /** An assignment launch up to the probes: the core, its launch params and its state manager. */
    @Before
    public void launch() throws Exception {
        File stateFile = folder.newFile("state.json");
        Files.write(stateFile.toPath(), STATE.getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter makes the whole resource a single token.
        String json = new Scanner(getClass().getResourceAsStream("/avalon/smartbook_package.json"), "UTF-8")
                .useDelimiter("\\A").next();

        // init must come before createInstance, which must come before instance().
        AvalonCore.init(RuntimeEnvironment.getApplication());
        AvalonCore.createInstance(new SessionData(new com.landeto.avalonSdk.util.AvalonUserContext("user-1")));
        core = AvalonCore.instance();
        // "assignment-42" is also the first argument of the feedback test's question entity.
        core.setLauncherParams(new AvalonLauncherParams(null, "avalon",
                SmartPackage.parseJson(json, AVAssignmentType.SMARTBOOK), "", "", "assignment-42",
                publish -> "", null, null, null, null));
        AtomicBoolean ready = new AtomicBoolean();
        // "sync-1" is the value asserted as each recorded event's baseSynchronizationId.
        core.initializeAssessmentStateManager(new AssessmentStateConfig(null, null, "sync-1",
                stateFile.getPath(), false, AVAssignmentType.SMARTBOOK, null), () -> ready.set(true));
        // Checked right after the call, so the ready callback must run before
        // initializeAssessmentStateManager returns.
        assertTrue(ready.get());
        manager = core.assessmentStateManager();
        // The first item of objective 101.
        assertEquals("mc1", core.getCurrentProbe().getId());
    }

    @Test
    public void timeSpentIsRecordedAtTheIntervalAndNotWhileTheAppIsAway() throws Exception {
        TimeTracker tracker = AvalonCore.timeTrackerOf(core);
        // A start time 90 seconds back makes the first tick record about 90 seconds.
        tracker.startTiming(2, new Date(System.currentTimeMillis() - 90_000));
        SessionTimerTask tick = new SessionTimerTask(timerOf(core), 0);

        // The task is run by hand instead of waiting for a timer.
        tick.run();
        JSONObject spent = lastEvent();
        assertEquals("spent", spent.getString("type"));
        assertEquals("sync-1", spent.getString("baseSynchronizationId"));
        JSONObject time = spent.getJSONObject("entity");
        // Learning time and total time both come out near 90 seconds, with a 2-second tolerance.
        // No question time has been counted.
        assertEquals(90, time.getDouble("elapsedTimeInLearningInSeconds"), 2);
        assertEquals(90, time.getDouble("elapsedTimeInSeconds"), 2);
        assertEquals(0, time.getDouble("elapsedTimeInQuestionsInSeconds"), 0.001);
        // An interval record is not final.
        assertFalse(time.getBoolean("final"));

        AvalonLifecycleObserver observer = new AvalonLifecycleObserver(core);
        observer.onStart(ProcessLifecycleOwner.get());
        Thread.sleep(20);
        // Leaving the foreground records one more spent event, which makes two.
        observer.onStop(ProcessLifecycleOwner.get());
        int away = manager.getAssessmentState().getEventCount();
        assertEquals(2, away);
        tick.run();
        // While the app is away a tick adds nothing.
        assertEquals("paused while away", away, manager.getAssessmentState().getEventCount());

        observer.onStart(ProcessLifecycleOwner.get());
        Thread.sleep(20);
        tick.run();
        // Back in the foreground, the next tick records again, with a positive learning time.
        assertEquals(away + 1, manager.getAssessmentState().getEventCount());
        assertTrue(lastEvent().getJSONObject("entity").getDouble("elapsedTimeInLearningInSeconds") > 0);
    }

    @Test
    public void timeSpentWhileTheStateIsUnavailableIsRecordedAtTheNextInterval() throws Exception {
        AvalonCore.timeTrackerOf(core).startTiming(2, new Date(System.currentTimeMillis() - 90_000));
        SessionTimerTask tick = new SessionTimerTask(timerOf(core), 0);
        Field state = AvalonCore.class.getDeclaredField("assessmentStateManager");
        state.setAccessible(true);
        // A tick with no state manager cannot record. The 90 seconds are not lost, but come out at
        // the tick after the manager is restored.
        state.set(core, null);
        tick.run();
        state.set(core, manager);
        tick.run();
        assertEquals(90, lastEvent().getJSONObject("entity").getDouble("elapsedTimeInLearningInSeconds"), 2);
    }

    @Test
    public void feedbackOnTheAnsweredProbeIsAddedAsAChallenge() throws Exception {
        // A wrong answer (correctness 0) to mc1 under objective 101.
        AvalonQuestionResponseEntity response = new AvalonQuestionResponseEntity(
                new AvalonQuestionEntity("assignment-42", "mc1", "101"), AvalonAssignmentMode.values()[0],
                AvalonAssessmentMode.values()[0], "[a]", "multipleChoiceSingleAnswer", 0f,
                AvalonConfidence.values()[0], 4f);
        // The activity takes the response and the manager to add to from the delegate's eventData.
        core.avalonProbeConsumptionDelegate().eventData = AvalonEventGenerator.Data.builder()
                .setAssessmentStateManager(manager).setQuestionResponse(response).build();

        // setup takes the activity through create, start and resume.
        ProbeFeedbackActivity activity = Robolectric.buildActivity(ProbeFeedbackActivity.class).setup().get();
        RadioButton typo = activity.findViewById(R.id.feedback_response2);
        typo.setChecked(true);
        activity.editText.setText("\"recieve\" in the question");
        activity.submitButton.performClick();

        JSONObject entity = lastEvent().getJSONObject("entity");
        // The category sent is the tag of the chosen radio button, not its label.
        assertEquals(typo.getTag().toString(), entity.getString("category"));
        assertEquals("\"recieve\" in the question", entity.getString("description"));
        assertEquals("mc1", entity.getJSONObject("questionResponse").getJSONObject("question").getString("questionExternalId"));
        // Submitting finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private JSONObject lastEvent() throws Exception {
        JSONArray events = new JSONArray(manager.getAssessmentState().getEventsJSON());
        // Throws if no event has been recorded.
        return events.getJSONObject(events.length() - 1);
    }

    /** The session's timer; AvalonCore keeps it to itself. */
    private static SessionTimer timerOf(AvalonCore core) throws Exception {
        // The timer SessionTimerTask is built on, read from a private field.
        Field field = AvalonCore.class.getDeclaredField("timeSpentTimer");
        field.setAccessible(true);
        return (SessionTimer) field.get(core);
    }
}
