/*
 * Base for tracked events: each construction assigns a lower-cased time-based UUID and the current
 * time, and subclasses supply an event type and an entity. JSONEncode starts from Gson's
 * reflection of the fields, then adds or overwrites 'type', the entity's own encoding, an ISO 8601
 * timestamp and explicit JSON nulls for the two optional ids. Equality compares type, id and
 * trigger time, while hashing uses only the id.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.js.JsonEncodable;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.landeto.avalonSdk.models.events.enums.AvalonEventType;
import com.landeto.common.utils.MHEDateUtils;
import com.landeto.common.uuid.TimeBasedUUID;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class AvalonBaseEvent implements JsonEncodable, Serializable {

    private final String id;
    private final String baseSynchronizationId;
    /**
     * Along with subclass data, this is the only event field that can change after construction,
     * through setParentEventId.
     */
    private String parentEventId;

    private final Date clientTriggeredAt;
    private AvalonEventEntityType entityType;
    private String entityId;

    public static AvalonBaseEvent deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonBaseEvent.class);
    }

    public AvalonBaseEvent() {
        // A fresh id is drawn on each construction, so two events built from identical arguments
        // still differ under equals and hashCode.
        this.id = new TimeBasedUUID().toString().toLowerCase();
        this.clientTriggeredAt = new Date();
        this.baseSynchronizationId = null;
        this.parentEventId = null;
    }

    /**
     * baseSynchronizationId may be null; JSONEncode then writes it as JSON null.
     */
    public AvalonBaseEvent(String baseSynchronizationId) {
        this.id = new TimeBasedUUID().toString().toLowerCase();
        this.clientTriggeredAt = new Date();
        this.baseSynchronizationId = baseSynchronizationId;
        this.parentEventId = null;
    }

    @Override
    public JSONObject JSONEncode() {
        try {
            final JSONObject jsonObjFromJavaObject = new JSONObject(GsonInstrumentation.toJson(new Gson(), this));
            jsonObjFromJavaObject.put("type", this.getType().getValue());
            // Replaces whatever Gson produced for the subclass's entity field with the entity's
            // own encoding, which can add keys or drop 'type' for embedded entities.
            jsonObjFromJavaObject.put("entity", this.getEntity().JSONEncode());
            // Overwrites Gson's default rendering of the Date with an ISO 8601 string.
            jsonObjFromJavaObject.put("clientTriggeredAt", MHEDateUtils.iso8601StringFromDate(this.clientTriggeredAt));

            // Gson leaves null fields out by default, so both optional ids are written explicitly
            // as JSON null to keep the keys present.
            jsonObjFromJavaObject.put("parentEventId", (this.parentEventId != null) ? this.parentEventId : JSONObject.NULL);
            jsonObjFromJavaObject.put("baseSynchronizationId", (this.baseSynchronizationId != null) ? this.baseSynchronizationId : JSONObject.NULL);

            return jsonObjFromJavaObject;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonBaseEvent) {
            AvalonBaseEvent that = (AvalonBaseEvent) obj;

            // Type, id and trigger time must all match; the entity is not compared here, and
            // subclasses add that check.
            return (that.getType() == this.getType()) && (that.getId().equals(this.getId())) && (that.clientTriggeredAt.equals(this.clientTriggeredAt));
        }

        return false;
    }

    public abstract AvalonBaseEntity getEntity();

    public String getId() {
        return id;
    }

    public abstract AvalonEventType getType();

    @Override
    public int hashCode() {
        // Uses only the id, which equals also requires to match, so equal events share a hash.
        return this.getId().hashCode();
    }

    public void setParentEventId(final String eventId) {
        // Stored as given; a null value is encoded as JSON null.
        this.parentEventId = eventId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + this.getId();
    }
}
