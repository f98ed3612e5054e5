/*
 * Tracks the whole app's foreground state for one AvalonCore session. Leaving the foreground
 * records time spent, pauses the session timer and syncs pending events. Returning resumes the
 * timer and restarts timing with the tracker's active type. It reaches the core's private state
 * only through AvalonCore's static accessors.
 */
package com.landeto.avalonSdk.internal;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.landeto.avalonSdk.assessmentState.AssessmentSyncListener;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.Date;

public final class AvalonLifecycleObserver implements DefaultLifecycleObserver {
    public final AvalonCore avalonCore;

    public AvalonLifecycleObserver(AvalonCore avalonCore) {
        this.avalonCore = avalonCore;
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner instance) {
        AvalonCore core = this.avalonCore;
        // The first onStart after registration only sets the flag, because launch has just started
        // the timer. Later returns to the foreground resume it.
        if (AvalonCore.hasInitialForegroundCall(core)) {
            AvalonCore.resumeTimerOf(core);
            AvalonCore.timeTrackerOf(core).startTiming(AvalonCore.timeTrackerOf(core).activeTimeTrackingType, new Date());
        }
        AvalonCore.markInitialForegroundCall(core);
        DefaultLifecycleObserver.super.onStart(instance);
    }

    @Override
    public final void onStop(@NonNull LifecycleOwner instance) {
        AvalonCore core = this.avalonCore;
        core.addTimeSpentEvent(false);
        AvalonCore.pauseTimerOf(core);
        // The core must already hold an assessment state manager, or this call throws when the app
        // goes to the background.
        AvalonCore.assessmentStateManagerOf(core).syncEvents(new AssessmentSyncListener() {
            @Override
            public void onEventSyncSuccess() {
                LogInstrumentation.d(AvalonCore.getLogTag(), "Events synced on leaving the foreground.");
            }

            @Override
            public void onEventSyncFailure(Exception error) {
                LogInstrumentation.w(AvalonCore.getLogTag(), "Events not synced on leaving the foreground; they stay pending.");
            }
        }, false);
    }
}
