package com.landeto.avalonSdk.internal;

import androidx.lifecycle.y;

import java.util.Date;

/**
 * Pauses time tracking when the app leaves the foreground and resumes it when the app returns.
 */
public final class AvalonLifecycleObserver implements androidx.lifecycle.e {
    public final AvalonCore avalonCore;

    public AvalonLifecycleObserver(AvalonCore avalonCore) {
        this.avalonCore = avalonCore;
    }

    @Override
    public final void a(y instance) {
        AvalonCore core = this.avalonCore;
        // The first call after registration only sets the flag, because launch already started
        // timing.
        if (AvalonCore.hasInitialForegroundCall(core)) {
            AvalonCore.resumeTimerOf(core);
            AvalonCore.timeTrackerOf(core).startTiming(AvalonCore.timeTrackerOf(core).state, new Date());
        }
        AvalonCore.markInitialForegroundCall(core);
        androidx.lifecycle.e.super.a(instance);
    }

    @Override
    public final void e(y instance) {
        AvalonCore core = this.avalonCore;
        core.addTimeSpentEvent(false);
        AvalonCore.pauseTimerOf(core);
        // Requires the assessment state manager to be set.
        AvalonCore.assessmentStateManagerOf(core).syncEvents(new com.google.android.material.snackbar.b(3), false);
    }
}
