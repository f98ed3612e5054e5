package com.landeto.avalonSdk.assessmentState;

import com.landeto.avalonSdk.models.events.AvalonBaseEvent;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

/**
 * Adds each generated event to the manager's state. The kind says where events come from, for the
 * log: {@link #FEEDBACK} (the feedback screen) or {@link #TIME_SPENT} (the session timer).
 */
public final class AssessmentStateCallback implements AvalonEventGenerator.EventCallback {
    public static final int FEEDBACK = 0;
    public static final int TIME_SPENT = 1;

    private final AssessmentStateManager manager;
    private final int kind;

    public AssessmentStateCallback(AssessmentStateManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onEventGenerated(AvalonBaseEvent event) {
        LogInstrumentation.d("AssessmentStateCallback", (kind == FEEDBACK ? "feedback " : "time spent ") + event);
        manager.addEvent(event);
    }
}
