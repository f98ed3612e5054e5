// Stand-in for New Relic's Android agent (com.newrelic.agent:android-agent), which no registry
// here serves: its JSONObjectInstrumentation wraps JSONObject.toString, so these calls go straight
// to it.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectInstrumentation {
    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    public static String toString(JSONObject jsonObject, int indentSpaces) throws JSONException {
        return jsonObject.toString(indentSpaces);
    }
}
