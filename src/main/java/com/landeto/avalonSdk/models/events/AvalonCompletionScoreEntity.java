/*
 * Entity holding one completion score; Gson writes the value field and the base class adds 'type'.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonCompletionScoreEntity extends AvalonBaseEntity {

    private double value;

    public static AvalonCompletionScoreEntity deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonCompletionScoreEntity.class);
    }

    /**
     * Unboxes the argument, so a null Double throws NullPointerException here.
     */
    public AvalonCompletionScoreEntity(Double value) {
        this.value = value.doubleValue();
    }

    @Override
    public AvalonEventEntityType getType() {
        return AvalonEventEntityType.COMPLETIONSCORE;
    }

    public double getValue() {
        return value;
    }
}
