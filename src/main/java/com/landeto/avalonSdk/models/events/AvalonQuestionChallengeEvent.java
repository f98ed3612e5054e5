/*
 * Event reporting a completed question challenge. The public constructor builds the challenge
 * entity from its parts, and equality adds an entity comparison to the base id, type and timestamp
 * checks.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonQuestionChallengeEvent extends AvalonBaseEvent {

    private final AvalonQuestionChallengeEntity entity;

    public static AvalonQuestionChallengeEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionChallengeEvent.class);
    }

    public AvalonQuestionChallengeEvent(String category, String description, AvalonQuestionResponseEntity questionResponse, String baseSynchronizationId) {
        super(baseSynchronizationId);

        // The entity constructor marks questionResponse as embedded, which changes how the
        // caller's instance encodes from then on.
        this.entity = new AvalonQuestionChallengeEntity(category, description, questionResponse);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonQuestionChallengeEvent) {
            AvalonQuestionChallengeEvent that = (AvalonQuestionChallengeEvent) obj;
            if (!super.equals(that)) {
                return false;
            }
            return that.entity.equals(this.entity);
        }

        return false;
    }

    @Override
    public AvalonBaseEntity getEntity() {
        return this.entity;
    }

    @Override
    public AvalonEventType getType() {
        // The event type is COMPLETED; the entity type is what marks this as a challenge.
        return AvalonEventType.COMPLETED;
    }
}
