/*
 * Runs one learning session as a process-wide singleton. init stores the context and creates the
 * shared calculation engine, createInstance or setup builds the instance, and setLauncherParams
 * must follow before launch. launch registers a process lifecycle observer, starts the time-spent
 * timer and opens the reader or the probe screen. The opened activity registers back through
 * setRendererActivity or setProbeActivityOnLaunch, which runs any pending post-launch action.
 * initializeAssessmentStateManager creates assessment state asynchronously, and its callback
 * stores the manager and builds the probe consumption delegate. onAvalonExit removes the observer,
 * stops the timer and syncs events a last time.
 */
package com.landeto.avalonSdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.mh.readanywhere.models.ProgressPreferences;
import com.landeto.avalonSdk.assessmentState.AssessmentStateConfig;
import com.landeto.avalonSdk.assessmentState.AssessmentStateException;
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.assessmentState.AssessmentSyncListener;
import com.landeto.avalonSdk.assessmentState.AvalonSyncInfo;
import com.landeto.avalonSdk.assessmentState.AvalonSyncParameters;
import com.landeto.avalonSdk.assessmentState.Exceptions.StateManagerUnavailableException;
import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.calculon.CalculonExecutorProvider;
import com.landeto.avalonSdk.launcher.AvalonLauncherParams;
import com.landeto.avalonSdk.launcher.LaunchMode;
import com.landeto.avalonSdk.launcher.Launcher;
import com.landeto.avalonSdk.launcher.ProbeLauncher;
import com.landeto.avalonSdk.launcher.ReaderLauncher;
import com.landeto.avalonSdk.learningSession.SessionTimer;
import com.landeto.avalonSdk.learningSession.SessionTimerTask;
import com.landeto.avalonSdk.learningSession.TimeTracker;
import com.landeto.avalonSdk.models.user.AvalonUserContext;
import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.avalonSdk.util.gotoCommand.GotoCommand;
import com.landeto.avalonSdk.views.ProbeActivity;
import com.landeto.common.analytics.Analytics;
import com.landeto.common.generalInterfaces.Action;
import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.probedecklib.model.probe.Probe;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.landeto.smartfactory.probe.SmartFactoryProbe;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AvalonCore {
    /**
     * Set by init and read by every method that needs a Context, so it stays null until init runs.
     */
    private static Context applicationContext;
    private static AvalonCore sInstance;
    private AssessmentStateManager assessmentStateManager;
    private AvalonLauncherParams mLauncherParams;
    private RendererActivity mRendererActivity;
    private PostLaunchAction postLaunchAction;
    private ProbeActivity probeActivity;
    private ProbeConsumptionDelegate probeConsumptionDelegate;
    private final SessionData mData;
    private SessionTimer timeSpentTimer;
    private TimeTracker timeTracker = new TimeTracker();
    /**
     * False until the first onStart after the observer is registered. That first call only sets
     * the flag, so timing resumes only on later returns to the foreground. removeLifecycleObserver
     * clears it again.
     */
    private boolean hasInitialForegroundCallHappened = false;
    private LifecycleObserver appLifecycleObserver = null;
    private static final String TAG = AvalonCore.class.getSimpleName();
    /**
     * Static, so asset paths outlive any single instance. A second put for the same file replaces
     * the earlier path, and an unregistered file yields null.
     */
    private static Map<String, String> assetMap = new HashMap();

    private AvalonCore(SessionData data) {
        // The lifecycle observer passes activeTimeTrackingType back to startTiming when the app
        // returns to the foreground, so this value is what gets resumed.
        this.timeTracker.activeTimeTrackingType = 3;
        this.mData = data;
        // The timer reports into the same tracker that launch switches between types. stopTimer
        // nulls this field and nothing here recreates it, so after onAvalonExit the timer methods
        // of this instance do nothing.
        this.timeSpentTimer = new SessionTimer(this.timeTracker);
    }

    // Entry point for the deferred callback created in initializeAssessmentStateManager.
    public static void onAssessmentStateManagerCreated(AvalonCore core, AssessmentStateConfig assessmentStateConfig, Action action, AssessmentStateManager assessmentStateManager) {
        core.handleAssessmentStateManagerCreated(assessmentStateConfig, action, assessmentStateManager);
    }

    // Entry point for the deferred callback created in syncAssignmentWithContext.
    public static void onAssignmentSyncManagerCreated(AssessmentSyncListener assessmentSyncListener, AssessmentStateManager assessmentStateManager) {
        notifyAssignmentSync(assessmentSyncListener, assessmentStateManager);
    }

    /**
     * These static accessors give AvalonLifecycleObserver, which only holds a reference to the
     * core, access to private state and to the private timer methods.
     */
    public static AssessmentStateManager assessmentStateManagerOf(AvalonCore core) {
        return core.assessmentStateManager;
    }

    public static boolean hasInitialForegroundCall(AvalonCore core) {
        return core.hasInitialForegroundCallHappened;
    }

    public static TimeTracker timeTrackerOf(AvalonCore core) {
        return core.timeTracker;
    }

    public static void markInitialForegroundCall(AvalonCore core) {
        core.hasInitialForegroundCallHappened = true;
    }

    public static void pauseTimerOf(AvalonCore core) {
        core.pauseTimer();
    }

    public static void resumeTimerOf(AvalonCore core) {
        core.resumeTimer();
    }

    /**
     * Throws instead of returning null, so callers such as initializeAssessmentStateManager fail
     * at once when no instance exists.
     */
    public static SessionData data() {
        AvalonCore avalonCore = sInstance;
        if (avalonCore == null) {
            throw new IllegalStateException("AvalonCore not created before data() access");
        }
        return avalonCore.mData;
    }

    public static void addAssetPath(String file, String pathToAsset) {
        assetMap.put(file, pathToAsset);
    }

    public static String getAssetPath(String file) {
        return assetMap.get(file);
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Creates the engine only when none exists. A repeated init replaces the stored context but
     * keeps the first engine.
     */
    public static void init(Context context) {
        applicationContext = context;
        if (CalculonEngine.sharedInstance == null) {
            CalculonExecutorProvider provider = new CalculonExecutorProvider(applicationContext);
            CalculonEngine.sharedInstance = new CalculonEngine(provider);
        }
    }

    public static AvalonCore instance() {
        return sInstance;
    }

    public static void createInstance(SessionData data) {
        // Replaces any earlier instance without calling onAvalonExit on it, so an earlier observer
        // or timer is not torn down here.
        sInstance = new AvalonCore(data);
    }

    /**
     * Starts a session from a host's AvalonCoreData (AvalonCoreFactory): a new instance for its
     * learner, as createInstance does.
     */
    public static void setup(AvalonCoreData data) {
        createInstance(new SessionData(data.getUserContext()));
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public void onAvalonExit() {
        onAvalonExit(null);
    }

    /**
     * Removes the observer first so that no later onStop starts another sync. It then stops the
     * timer and syncs pending events; resultAction, if given, gets true on success and false on
     * failure. The assessment state manager must already be set.
     */
    public void onAvalonExit(ResultAction<Boolean> resultAction) {
        removeLifecycleObserver();
        stopTimer();
        assessmentStateManager.syncEvents(new AssessmentSyncListener() {
            @Override
            public void onEventSyncSuccess() {
                if (resultAction != null) {
                    resultAction.performAction(true);
                }
            }

            @Override
            public void onEventSyncFailure(Exception error) {
                if (resultAction != null) {
                    resultAction.performAction(false);
                }
            }
        }, false);
    }

    /**
     * A null manager is ignored, so action never runs in that case. Otherwise the config's
     * synchronization ID is filled in only when the manager's sync info has none, and the previous
     * event ID is kept. The delegate is built from the launcher params, so they must be set or
     * launcherParams throws.
     */
    private void handleAssessmentStateManagerCreated(AssessmentStateConfig assessmentStateConfig, Action action, AssessmentStateManager assessmentStateManager) {
        if (assessmentStateManager != null) {
            this.assessmentStateManager = assessmentStateManager;
            AvalonSyncInfo syncInfo = assessmentStateManager.syncInfo;
            if (syncInfo.getSynchronizationID() == null) {
                AvalonSyncInfo info = new AvalonSyncInfo(assessmentStateConfig.synchronizationId, syncInfo.getPreviousEventID());
                this.assessmentStateManager.updateSyncInfo(info);
            }
            ProbeConsumptionDelegate delegate = new ProbeConsumptionDelegate(getApplicationContext(),
                    assessmentStateManager, launcherParams().getContents(), assessmentStateConfig.probeOptions);
            probeConsumptionDelegate = delegate;
            AssessmentStateManager delegateStateManager = delegate.assessmentStateManager;
            if (delegateStateManager != null) {
                String nextAssessmentItemId = delegateStateManager.assessmentSequence.getNextAssessmentItemId(null);
                delegateStateManager.refresh();
                // The next item ID was read before refresh, and the probe with that ID becomes
                // current. It must be a SmartFactoryProbe, or the cast throws.
                delegate.currentProbe = (SmartFactoryProbe) delegate.probeDeck.getProbeById(nextAssessmentItemId);
            }
            action.performAction();
        }
    }

    /**
     * Pausing and resuming only set the timer's paused flag and leave its schedule in place. Both
     * do nothing once stopTimer has cleared the timer.
     */
    private void pauseTimer() {
        SessionTimer sessionTimer = this.timeSpentTimer;
        if (sessionTimer != null) {
            sessionTimer.paused = true;
        }
    }

    /**
     * Resets the initial-foreground flag together with the observer, so a later launch again
     * treats its first onStart as the initial one.
     */
    private void removeLifecycleObserver() {
        if (this.appLifecycleObserver != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this.appLifecycleObserver);
            this.appLifecycleObserver = null;
            this.hasInitialForegroundCallHappened = false;
        }
    }

    private void resumeTimer() {
        SessionTimer sessionTimer = this.timeSpentTimer;
        if (sessionTimer != null) {
            sessionTimer.paused = false;
        }
    }

    /**
     * Registers at most one observer per instance, and repeated launches reuse it. A lifecycle
     * observer added to an already started process lifecycle receives onStart at once, which is
     * the initial call the flag skips.
     */
    private void setupLifecycleObserver() {
        if (this.appLifecycleObserver == null) {
            LifecycleObserver observer = new AvalonLifecycleObserver(this);
            this.appLifecycleObserver = observer;
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
        }
    }

    private void startTimer() {
        SessionTimer sessionTimer = this.timeSpentTimer;
        if (sessionTimer != null) {
            Log.v(TAG, "startTimer");
            // hasStarted stops a second schedule, since launch and each activity registration call
            // this method.
            if (!sessionTimer.hasStarted) {
                long period = SessionTimer.PERIOD_MILLIS;
                sessionTimer.scheduleAtFixedRate(new SessionTimerTask(sessionTimer, 0), period, period);
                sessionTimer.hasStarted = true;
            }
        }
    }

    private void stopTimer() {
        SessionTimer sessionTimer = this.timeSpentTimer;
        if (sessionTimer != null) {
            Log.v(TAG, "stopTimer");
            // Cancels and refreshes timestamps only for a timer that has started, but clears the
            // field in either case.
            if (sessionTimer.hasStarted) {
                sessionTimer.cancel();
                sessionTimer.refreshTimestamps();
                sessionTimer.hasStarted = false;
            }
            this.timeSpentTimer = null;
        }
    }

    /**
     * Records time spent up to now with the given flag. The lifecycle observer passes false when
     * the app leaves the foreground.
     */
    public void addTimeSpentEvent(boolean z) {
        SessionTimer sessionTimer = this.timeSpentTimer;
        if (sessionTimer != null) {
            sessionTimer.recordTimeSpent(new Date(), z);
        }
    }

    /**
     * Unlike getAssessmentStateManager, which may return null, this throws a checked exception
     * until the creation callback has stored a manager.
     */
    public AssessmentStateManager assessmentStateManager() throws StateManagerUnavailableException {
        AssessmentStateManager assessmentStateManager = this.assessmentStateManager;
        if (assessmentStateManager == null) {
            throw new StateManagerUnavailableException("AvalonCore.assessmentStateManager is null. Has initializeAssessmentStateManager been called?");
        }
        return assessmentStateManager;
    }

    public ProbeConsumptionDelegate avalonProbeConsumptionDelegate() {
        return this.probeConsumptionDelegate;
    }

    /**
     * Runs the action under this instance's lock and only while a probe activity is registered.
     * This keeps it from overlapping finishProbePagerActivity, which clears the reference under
     * the same lock. A null action does nothing.
     */
    public void execProbeActivityAction(ProbeActivityAction probeActivityAction) {
        if (probeActivityAction == null) {
            return;
        }
        synchronized (this) {
            if (this.probeActivity != null) {
                probeActivityAction.performOnProbeActivity(this.probeActivity);
            }
        }
    }

    public void finishProbePagerActivity() {
        synchronized (this) {
            if (this.probeActivity != null) {
                this.probeActivity.finish();
                this.probeActivity = null;
            }
        }
    }

    public void finishRendererActivity() {
        if (this.mRendererActivity != null) {
            this.mRendererActivity.finish();
            this.mRendererActivity = null;
        }
    }

    /**
     * Uses launcherParamsOrNull so that analytics lookups return null instead of throwing before
     * an instance or its params exist.
     */
    public Analytics getAnalytics() {
        AvalonLauncherParams params = launcherParamsOrNull();
        if (params == null) {
            return null;
        }
        return params.getAnalytics();
    }

    public AssessmentStateManager getAssessmentStateManager() {
        return this.assessmentStateManager;
    }

    /**
     * Returns an empty string when no mode is stored. init must have run, because it supplies the
     * application context.
     */
    public String getAssignmentMode() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("com.landeto.avalonSdk.util.assignmentMode", "");
    }

    /**
     * Returns 0.0 when no progress is stored; the stored float is widened to a double.
     */
    public double getCurrentAssignmentProgress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("com.landeto.avalonSdk.util.KEY_PROGRESS", 0.0f);
    }

    /**
     * Null until the state-manager callback has built the delegate.
     */
    public Probe<?> getCurrentProbe() {
        if (this.probeConsumptionDelegate != null) {
            return this.probeConsumptionDelegate.currentProbe;
        }
        return null;
    }

    public String getStringResource(int i) {
        return getApplicationContext().getString(i);
    }

    /**
     * Builds a user context from the session's user ID, the current time as due date and the
     * config's sync settings, then creates the manager asynchronously. action runs from the
     * callback only after a non-null manager is stored. A creation failure is printed and rethrown
     * as a new AssessmentStateException.
     */
    public void initializeAssessmentStateManager(AssessmentStateConfig assessmentStateConfig, Action action) throws AssessmentStateException {
        AvalonUserContext context = AvalonUserContext.builder()
                .setUserId(data().userContext.getUserId())
                .setDueDate(new Date())
                .setSyncParameters(new AvalonSyncParameters(assessmentStateConfig.syncServerUrl, assessmentStateConfig.propertyMap, assessmentStateConfig.requesterID))
                .setPersistenceFileUrl(assessmentStateConfig.persistenceFileUrl)
                .build();
        try {
            AssessmentStateManager.create(context, assessmentStateConfig.forceRefresh,
                    manager -> onAssessmentStateManagerCreated(this, assessmentStateConfig, action, manager));
        } catch (AssessmentStateException e) {
            e.printStackTrace();
            throw AssessmentStateException.create();
        }
    }

    /**
     * Needs a registered probe activity; with none this throws a NullPointerException.
     */
    public boolean isShowingResultCard() {
        return this.probeActivity.probeFragment.answered;
    }

    public void launch(LaunchMode launchMode, Context context) {
        launch(launchMode, null, context);
    }

    /**
     * Reopens the reader, and postLaunchAction runs once the reader activity registers itself.
     */
    public void returnToReaderFromProbes(PostLaunchAction postLaunchAction, Context context) {
        launch(LaunchMode.READER, postLaunchAction, context);
    }

    /**
     * Starts the timer if launch has not already done so, then runs any pending post-launch action
     * and clears it so that it runs only once.
     */
    public void setRendererActivity(RendererActivity rendererActivity) {
        startTimer();
        this.mRendererActivity = rendererActivity;
        if (this.postLaunchAction != null) {
            this.postLaunchAction.onLaunchComplete();
            this.postLaunchAction = null;
        }
    }

    /**
     * Order matters: the observer and timer start first, then the tracker switches to type 2 for
     * the reader or type 1 for probes before the screen opens. Both switches use the enum's
     * ordinal, so reordering the LaunchMode constants changes which screen opens. For any other
     * mode the observer and timer are already running when the exception is thrown.
     */
    public void launch(LaunchMode launchMode, PostLaunchAction postLaunchAction, Context context) {
        Launcher readerLauncher;
        setupLifecycleObserver();
        startTimer();
        switch (launchMode.ordinal()) {
            case 0:
                this.timeTracker.startTiming(2, new Date());
                break;
            case 1:
                this.timeTracker.startTiming(1, new Date());
                break;
        }
        switch (launchMode.ordinal()) {
            case 0:
                readerLauncher = new ReaderLauncher(8);
                break;
            case 1:
                readerLauncher = new ProbeLauncher(8);
                break;
            default:
                throw new IllegalArgumentException("Illegal Avalon launcher mode requested.");
        }
        readerLauncher.launch(this.mLauncherParams, context);
        // Stored only after the launch call. The opened activity's registration through
        // setRendererActivity or setProbeActivityOnLaunch later runs it and clears it.
        this.postLaunchAction = postLaunchAction;
    }

    public void returnToReaderFromProbes(GotoCommand gotoCommand, Context context) {
        // Switches timing to the reader type and opens the reader directly, without the observer
        // or timer setup that launch performs.
        this.timeTracker.startTiming(2, new Date());
        ReaderLauncher.launchReader(this.mLauncherParams, context);
    }

    public void setCurrentAssignmentProgress(Context context, double d) {
        ProgressPreferences.setAssignmentProgress(context, d);
    }

    public void setLauncherParams(AvalonLauncherParams avalonLauncherParams) {
        this.mLauncherParams = avalonLauncherParams;
    }

    /**
     * Only the assignment is locked, which matches execProbeActivityAction and
     * finishProbePagerActivity. Any pending post-launch action then runs once and is cleared.
     */
    public void setProbeActivityOnLaunch(ProbeActivity probeActivity) {
        startTimer();
        synchronized (this) {
            this.probeActivity = probeActivity;
        }
        if (this.postLaunchAction != null) {
            this.postLaunchAction.onLaunchComplete();
            this.postLaunchAction = null;
        }
    }

    /**
     * Attaches the session user to the book, then assigns the app flavor's web server port.
     * Serving starts only after the port is set. A bookless assignment has no book to set up.
     */
    public void setUpReader() {
        if (this.mLauncherParams.getBook() != null) {
            this.mLauncherParams.getBook().setUserContext(this.mData.userContext);
            this.mLauncherParams.getBook().setWebServerPortNumber(AppFlavorCustomBehaviorsSet.getCustomBehaviorsObject(AppData.instance().appFlavor()).createWebServerPortNumber());
            this.mLauncherParams.getBook().beginServingDataSources();
        }
    }

    public void setAssignmentMode(String str) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("com.landeto.avalonSdk.util.assignmentMode", str);
        // commit writes to storage before returning, unlike apply.
        edit.commit();
    }

    /**
     * The two exception messages tell a missing instance apart from missing params. Callers that
     * only need to check should use hasLauncherParams or launcherParamsOrNull.
     */
    public static AvalonLauncherParams launcherParams() {
        AvalonCore avalonCore = sInstance;
        if (avalonCore == null) {
            throw new IllegalStateException("AvalonCore not created before launcherParams() access");
        }
        if (avalonCore.mLauncherParams == null) {
            throw new IllegalStateException("AvalonCore launcher params accessed before being set");
        }
        return sInstance.mLauncherParams;
    }

    public static AvalonLauncherParams launcherParamsOrNull() {
        AvalonCore avalonCore = sInstance;
        if (avalonCore == null) {
            return null;
        }
        return avalonCore.mLauncherParams;
    }

    /**
     * Wraps the caller's listener so that failures are also logged. When the manager is null no
     * sync runs and the listener is never called.
     */
    private static void notifyAssignmentSync(AssessmentSyncListener assessmentSyncListener, AssessmentStateManager assessmentStateManager) {
        AssessmentSyncListener callback = new AssessmentSyncListener() {
            @Override
            public void onEventSyncSuccess() {
                assessmentSyncListener.onEventSyncSuccess();
            }

            @Override
            public void onEventSyncFailure(Exception error) {
                assessmentSyncListener.onEventSyncFailure(error);
                LogInstrumentation.e(getLogTag(), "syncAssignmentWithContext() onEventSyncFailure");
            }
        };
        if (assessmentStateManager != null) {
            assessmentStateManager.syncEvents(callback, false);
        }
    }

    /**
     * Creates a separate manager for the given user context with forceRefresh set to true, then
     * syncs its events; the session instance is not involved. A failure thrown during creation
     * reaches the listener as onEventSyncFailure.
     */
    public static void syncAssignmentWithContext(AvalonUserContext avalonUserContext, AssessmentSyncListener assessmentSyncListener) {
        ResultAction<AssessmentStateManager> callback = manager -> onAssignmentSyncManagerCreated(assessmentSyncListener, manager);
        try {
            AssessmentStateManager.create(avalonUserContext, true, callback);
        } catch (AssessmentStateException e) {
            e.printStackTrace();
            assessmentSyncListener.onEventSyncFailure(e);
        }
    }

    public static boolean hasLauncherParams() {
        AvalonCore avalonCore = sInstance;
        return avalonCore != null && avalonCore.mLauncherParams != null;
    }
}
