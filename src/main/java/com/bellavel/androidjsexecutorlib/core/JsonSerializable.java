/*
 * Contract for objects that JsContainer.toJson turns into a JSONObject.
 */
package com.bellavel.androidjsexecutorlib.core;

import org.json.JSONObject;

public interface JsonSerializable {
    public JSONObject toJSONObject();
}
