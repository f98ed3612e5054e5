/*
 * Base for event entities: JSONEncode renders the runtime subclass's fields to JSON with Gson,
 * then adds a 'type' key taken from the subclass's getType(). Equality and hashing rest only on
 * that type, so a subclass that does not override them treats any two entities of one type as
 * equal.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.js.JsonEncodable;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// NOTE: All sub-classes of this AvalonBaseEntity class MUST implement getType() so the properly
// formatted 'type' JSON is inserted when the object instance gets serialized.
@Instrumented
public abstract class AvalonBaseEntity implements JsonEncodable, Serializable {

    protected static final String JSON_KEY_TYPE = "type";

    @Override
    public JSONObject JSONEncode() {
        try {
            // Gson reflects over the runtime class, so subclass fields appear without extra code;
            // on JSONException the error is printed and null is returned.
            final JSONObject jsonObjFromJavaObject = new JSONObject(GsonInstrumentation.toJson(new Gson(), this));
            jsonObjFromJavaObject.put(JSON_KEY_TYPE, getType().getValue());
            return jsonObjFromJavaObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entities are equal here when getType() returns the same instance, whatever their
        // field values.
        return (obj instanceof AvalonBaseEntity) && (((AvalonBaseEntity) obj).getType() == this.getType());
    }

    public abstract AvalonEventEntityType getType();

    @Override
    public int hashCode() {
        // Matches equals: every entity of one type gets the same hash.
        return getType().getValue().hashCode();
    }
}
