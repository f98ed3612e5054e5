/*
 * Event reporting that a question was answered. It either builds its response entity from the raw
 * answer fields, which deep-copies the question, or wraps a prebuilt entity as given. Equality
 * adds the full entity comparison to the base checks, while hashing stays on the inherited id.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonQuestionResponseEvent extends AvalonBaseEvent {

    private final AvalonQuestionResponseEntity entity;

    public static AvalonQuestionResponseEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionResponseEvent.class);
    }

    public AvalonQuestionResponseEvent(AvalonQuestionEntity question,
                                       AvalonAssignmentMode assignmentMode,
                                       AvalonAssessmentMode assessmentMode,
                                       String response,
                                       String responseType,
                                       float responseCorrectness,
                                       AvalonConfidence confidenceType,
                                       float durationInSeconds,
                                       String baseSynchronizationId) {
        super(baseSynchronizationId);

        // The entity takes its own copy of the question, so flagging that copy embedded leaves the
        // caller's question untouched.
        this.entity = new AvalonQuestionResponseEntity(question, assignmentMode, assessmentMode, response, responseType, responseCorrectness, confidenceType, durationInSeconds);
    }

    public AvalonQuestionResponseEvent(String baseSynchronizationId, final AvalonQuestionResponseEntity entity) {
        super(baseSynchronizationId);

        // Stored without copying; if this entity was already marked embedded, its encoding here
        // omits 'type'.
        this.entity = entity;
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj instanceof AvalonQuestionResponseEvent) {
            AvalonQuestionResponseEvent that = (AvalonQuestionResponseEvent) obj;

            // Entity equality ignores the embedded flag, so embedded and unembedded responses with
            // the same data compare equal.
            return super.equals(that) && that.entity.equals(this.entity);
        }

        return false;
    }

    @Override
    public AvalonBaseEntity getEntity() {
        return this.entity;
    }

    @Override
    public AvalonEventType getType() {

        return AvalonEventType.ANSWERED;
    }
}
