/*
 * Event for reader navigation, reported with the VIEWED type and built privately from a CFI
 * string.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AvalonReaderNavigationEvent extends AvalonBaseEvent {

    private final AvalonReaderNavigationEntity entity;

    public static AvalonReaderNavigationEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonReaderNavigationEvent.class);
    }

    private AvalonReaderNavigationEvent(String cfiStringValue, String baseSynchronizationId) {
        super(baseSynchronizationId);

        this.entity = new AvalonReaderNavigationEntity(cfiStringValue);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonReaderNavigationEvent) {
            AvalonReaderNavigationEvent that = (AvalonReaderNavigationEvent) obj;

            // The entity type check always passes, since both entities are the same class, so the
            // CFI comparison decides; a null CFI throws here.
            return super.equals(that) && (that.getEntity().getType() == this.getEntity().getType()) && (that.entity.getCfiStringValue().equals(this.entity.getCfiStringValue()));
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
