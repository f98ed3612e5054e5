/*
 * Event recording that a question was viewed, holding the caller's question entity without
 * copying. Instances come from the private constructor or from deserializeFromJson.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonQuestionViewedEvent extends AvalonBaseEvent {

    private final AvalonQuestionEntity entity;

    public static AvalonQuestionViewedEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionViewedEvent.class);
    }

    private AvalonQuestionViewedEvent(AvalonQuestionEntity entity, String baseSynchronizationId) {
        super(baseSynchronizationId);

        this.entity = entity;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonQuestionViewedEvent) {
            AvalonQuestionViewedEvent that = (AvalonQuestionViewedEvent) obj;

            // Adds a field-by-field test of the three question ids, the same test
            // AvalonQuestionEntity.equals makes, to the base type, id and timestamp checks.
            return super.equals(that) && (that.entity.getLearningObjectiveId().equals(this.entity.getLearningObjectiveId())) &&
                    (that.entity.getContentPublishId().equals(this.entity.getContentPublishId())) &&
                    (that.entity.getQuestionExternalId().equals(this.entity.getQuestionExternalId()));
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

    @Override
    public int hashCode() {
        // Hashes the question, not the event id, so two views of one question share a hash but
        // still compare unequal through their ids.
        return this.entity.hashCode();
    }
}
