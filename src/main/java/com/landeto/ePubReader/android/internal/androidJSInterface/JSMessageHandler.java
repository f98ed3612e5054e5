package com.landeto.ePubReader.android.internal.androidJSInterface;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Base for handlers of messages from the page's JavaScript. Each subclass names the module it
 * serves through moduleName().
 */
@SuppressWarnings("unchecked")
@Instrumented
public abstract class JSMessageHandler {
    private static final String WINDOW_ID_TAG = "iframeID";
    protected static final String ACTION_TAG = "action";

    protected static final String INITIALIZED = "initialized";
    protected static final String ASYNC_RETURN_ID_TAG = "asyncReturnId";

    public abstract void processMessage(UIThreadEvtPoster poster, String jsonMsg) throws JSONException;

    public abstract String moduleName();

    /**
     * The returned value will be {@code null} if the {@code windowId} can't be found in the message.
     *
     * @param jsonMsg the message the receive from the JS.
     * @return a window Id.
     */
    public static String getWindowId(@NonNull String jsonMsg) {
        return getWindowId(splitMessage(jsonMsg));
    }

    /**
     * The returned value will be {@code null} if the {@code windowId} can't be found in the message.
     *
     * @param json the map converted from a message sent by the JS.
     * @return a window Id.
     */
    public static String getWindowId(Map<String, Object> json) {
        // Also null when the key holds JSON null. A present value that isn't a string throws
        // ClassCastException.
        return json.containsKey(WINDOW_ID_TAG) ? (String) json.get(WINDOW_ID_TAG) : null;
    }

    public static Map<String, Object> splitMessage(String jsonMsg) {
        // With an Object-valued map, Gson turns JSON numbers into Double and nested objects into
        // maps, which is why callers cast to Double and Map.
        HashMap<String, Object> map = GsonInstrumentation.fromJson(new Gson(), jsonMsg, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return map;
    }

    public boolean doesMessageApply(String msg){
        // A null or empty name never matches, whatever moduleName() returns.
        return !TextUtils.isEmpty(msg) && msg.equals(moduleName());
    }
}
