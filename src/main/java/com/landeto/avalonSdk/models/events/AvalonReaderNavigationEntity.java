/*
 * Entity holding a reader location as a CFI string; JSONEncode adds it under the key 'cfi' beside
 * the field output from Gson.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AvalonReaderNavigationEntity extends AvalonBaseEntity {

    private final String cfiStringValue;

    public static AvalonReaderNavigationEntity deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonReaderNavigationEntity.class);
    }

    public AvalonReaderNavigationEntity(String cfiStringValue) {
        this.cfiStringValue = cfiStringValue;
    }

    @Override
    public JSONObject JSONEncode() {
        JSONObject jsonObjFromJavaObject = super.JSONEncode();

        try {
            // Gson has already written the value under cfiStringValue; this adds a second copy
            // under 'cfi', and a null value leaves 'cfi' out, since put with null removes the key.
            jsonObjFromJavaObject.put("cfi", this.cfiStringValue);
            return jsonObjFromJavaObject;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjFromJavaObject;
    }

    public String getCfiStringValue() {
        return this.cfiStringValue;
    }

    @Override
    public AvalonEventEntityType getType() {
        // equals and hashCode are inherited, so any two navigation entities compare equal whatever
        // their CFI.
        return AvalonEventEntityType.READERNAVIGATION;
    }
}
