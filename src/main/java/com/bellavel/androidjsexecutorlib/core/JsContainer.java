/*
 * Wraps a Rhino JavaScript engine: one Context entered on the constructing thread, one global
 * scope of standard objects, and a source name used for evaluated scripts. Java values headed into
 * JavaScript pass through toJson, and resulting JSON objects or arrays are reparsed with the
 * engine's JSON.parse so scripts receive native JavaScript values rather than Java objects.
 * stringify goes the other way and turns script results into strings.
 */
package com.bellavel.androidjsexecutorlib.core;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class JsContainer {
    public final Context context;
    public final ScriptableObject scope;
    public final String sourceName;

    public JsContainer(String sourceName) {
        // Context.enter binds the context to the current thread, so the container belongs to the
        // thread that built it.
        Context context = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of compiling them to Java bytecode.
        context.setOptimizationLevel(-1);
        this.context = context;
        this.scope = context.initStandardObjects();
        this.sourceName = sourceName;
    }

    /**
     * Each argument goes through toJson; JSON objects and arrays are stringified and parsed back
     * into script values, other results pass unchanged, and the given scriptable serves as both
     * scope and this.
     */
    public final Object callJavascriptFunction(Function function, Object[] args, Scriptable scriptable) {
        ArrayList jsArgs = new ArrayList();
        for (Object arg : args) {
            Object json = toJson(arg);
            if ((json instanceof JSONObject) || (json instanceof JSONArray)) {
                jsArgs.add(parseJson(json.toString()));
            } else {
                jsArgs.add(json);
            }
        }
        return function.call(this.context, scriptable, scriptable, jsArgs.toArray(new Object[0]));
    }

    /**
     * Null and values of no handled type, such as numbers and booleans, are returned as they are.
     */
    public final Object toJson(Object value) {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        }
        int i = 0;
        if (value instanceof JsonSerializable[]) {
            JsonSerializable[] jsonSerializables = (JsonSerializable[]) value;
            ArrayList parsedObjects = new ArrayList();
            JSONArray array = new JSONArray();
            int length = jsonSerializables.length;
            while (i < length) {
                JsonSerializable jsonSerializable = jsonSerializables[i];
                array.put(jsonSerializable.toJSONObject());
                JSONObject jsonObject = jsonSerializable.toJSONObject();
                parsedObjects.add(parseJson(jsonObject == null ? "null" : JSONObjectInstrumentation.toString(jsonObject)));
                i++;
            }
            return array;
        } else if (value instanceof Map) {
            Map map = (Map) value;
            JSONObject object = new JSONObject();
            // Only String keys are copied and each value is converted recursively; an entry whose
            // put fails is logged and left out.
            for (Object key : map.keySet()) {
                if (key instanceof String) {
                    try {
                        object.put((String) key, toJson(map.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return object;
        } else if (value instanceof Set) {
            try {
                Set<Object> set = (Set) value;
                JSONObject keys = new JSONObject();
                for (Object element : set) {
                    // A set becomes an object of its elements' toString values mapped to true:
                    // {"a", "b"} gives {"a":true,"b":true}, and elements with equal strings
                    // collapse into one key.
                    keys.put(element.toString(), true);
                }
                return keys;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else if (value instanceof String) {
            return value;
        } else {
            if (value instanceof UndefinedMarker) {
                return null;
            }
            if (!(value instanceof Object[])) {
                return value;
            }
            JSONArray array = new JSONArray();
            Object[] values = (Object[]) value;
            int length = values.length;
            while (i < length) {
                array.put(toJson(values[i]));
                i++;
            }
            return array;
        }
    }

    public final String stringify(Object value) {
        // Only NativeObject values go through JSON.stringify; other script objects fall back to
        // toString.
        return value instanceof String ? (String) value : value instanceof NativeObject ? NativeJSON.stringify(this.context, this.scope, (NativeObject) value, null, null).toString() : value.toString();
    }

    // The reviver hands back every parsed value unchanged.
    public final Object parseJson(String json) {
        ReturnSecondArgCallable reviver = new ReturnSecondArgCallable();
        return NativeJSON.parse(this.context, this.scope, json, reviver);
    }
}
