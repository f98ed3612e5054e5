/*
 * Event wrapping a completion score entity and reporting the VIEWED event type. Its only
 * constructor is private, so instances come from inside the class or from deserializeFromJson.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonCompletionScoreEvent extends AvalonBaseEvent {

    private final AvalonCompletionScoreEntity entity;

    public static AvalonCompletionScoreEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonCompletionScoreEvent.class);
    }

    private AvalonCompletionScoreEvent(Double completionScoreValue, String baseSynchronizationId) {
        super(baseSynchronizationId);

        // The entity is built here from the raw score rather than passed in.
        this.entity = new AvalonCompletionScoreEntity(completionScoreValue);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonCompletionScoreEvent) {
            AvalonCompletionScoreEvent that = (AvalonCompletionScoreEvent) obj;

            // Adds a score comparison to the base checks; hashCode is inherited and depends only
            // on the id, which equals also requires to match.
            return super.equals(that) && (that.getEntity().getType() == this.getEntity().getType()) && (that.entity.getValue() == this.entity.getValue());
        }

        return false;
    }

    @Override
    public AvalonBaseEntity getEntity() {
        return this.entity;
    }

    @Override
    public AvalonEventType getType() {
        return AvalonEventType.VIEWED;
    }
}
