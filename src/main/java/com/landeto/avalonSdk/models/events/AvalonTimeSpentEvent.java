package com.landeto.avalonSdk.models.events;

import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Time the learner spent in the assignment since the last such event, sent with type SPENT.
 */
@Instrumented
public class AvalonTimeSpentEvent extends AvalonBaseEvent {
    private final AvalonTimeLogEntity entity;

    public AvalonTimeSpentEvent(AvalonTimeLogEntity entity, String baseSynchronizationId) {
        super(baseSynchronizationId);
        this.entity = entity;
    }

    @Override
    public AvalonBaseEntity getEntity() {
        return this.entity;
    }

    @Override
    public AvalonEventType getType() {
        return AvalonEventType.SPENT;
    }
}
