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

/**
 * Holds one Rhino context and its standard global scope; every script run through an executor
 * shares state here.
 */
public final class JsContainer {
    public final Context context;
    public final ScriptableObject scope;
    public final String sourceName;

    public JsContainer(String str) {
        // Context.enter binds the context to the calling thread, so later calls should come from
        // the same thread.
        Context enter = Context.enter();
        // Level -1 makes Rhino interpret scripts, since Android cannot load the JVM bytecode Rhino
        // would otherwise generate.
        enter.setOptimizationLevel(-1);
        this.context = enter;
        this.scope = enter.initStandardObjects();
        this.sourceName = str;
    }

    /**
     * Each argument goes through toJson. JSON objects and arrays are parsed again into native JS
     * values, so the script sees plain objects, not Java wrappers. The given scriptable serves as
     * both scope and this.
     */
    public final Object callJavascriptFunction(Function function, Object[] objArr, Scriptable scriptable) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : objArr) {
            Object json = toJson(obj);
            if ((json instanceof JSONObject) || (json instanceof JSONArray)) {
                arrayList.add(parseJson(json.toString()));
            } else {
                arrayList.add(json);
            }
        }
        return function.call(this.context, scriptable, scriptable, arrayList.toArray(new Object[0]));
    }

    /**
     * JsonSerializable becomes an object and arrays become a JSONArray. A Map keeps only its
     * String keys; other keys are dropped. A Set becomes keys mapped to true, e.g. {a, b} gives
     * {"a":true,"b":true}. UndefinedMarker becomes null, and any other value passes through
     * unchanged.
     */
    public final Object toJson(Object obj) {
        if (obj instanceof JsonSerializable) {
            return ((JsonSerializable) obj).toJSONObject();
        }
        int i = 0;
        if (obj instanceof JsonSerializable[]) {
            JsonSerializable[] jsonSerializables = (JsonSerializable[]) obj;
            ArrayList arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray();
            int length = jsonSerializables.length;
            while (i < length) {
                JsonSerializable jsonSerializable = jsonSerializables[i];
                jSONArray.put(jsonSerializable.toJSONObject());
                JSONObject jsonObject = jsonSerializable.toJSONObject();
                arrayList.add(parseJson(jsonObject == null ? "null" : JSONObjectInstrumentation.toString(jsonObject)));
                i++;
            }
            return jSONArray;
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            JSONObject jSONObject = new JSONObject();
            for (Object obj2 : map.keySet()) {
                if (obj2 instanceof String) {
                    try {
                        // Values are converted recursively; if a put fails, the error is printed
                        // and that key is left out.
                        jSONObject.put((String) obj2, toJson(map.get(obj2)));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return jSONObject;
        } else if (obj instanceof Set) {
            try {
                Set<Object> set = (Set) obj;
                JSONObject jSONObject2 = new JSONObject();
                for (Object obj3 : set) {
                    jSONObject2.put(obj3.toString(), true);
                }
                return jSONObject2;
            } catch (JSONException e3) {
                e3.printStackTrace();
                return null;
            }
        } else if (obj instanceof String) {
            return obj;
        } else {
            if (obj instanceof UndefinedMarker) {
                return null;
            }
            if (!(obj instanceof Object[])) {
                return obj;
            }
            JSONArray jSONArray2 = new JSONArray();
            Object[] objArr = (Object[]) obj;
            int length2 = objArr.length;
            while (i < length2) {
                jSONArray2.put(toJson(objArr[i]));
                i++;
            }
            return jSONArray2;
        }
    }

    public final String stringify(Object obj) {
        // Strings pass through; a NativeObject becomes JSON text; anything else uses toString().
        return obj instanceof String ? (String) obj : obj instanceof NativeObject ? NativeJSON.stringify(this.context, this.scope, (NativeObject) obj, null, null).toString() : obj.toString();
    }

    // The reviver hands back every parsed value unchanged.
    public final Object parseJson(String str) {
        ReturnSecondArgCallable reviver = new ReturnSecondArgCallable();
        return NativeJSON.parse(this.context, this.scope, str, reviver);
    }
}
