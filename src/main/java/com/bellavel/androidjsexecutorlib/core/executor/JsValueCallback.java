package com.bellavel.androidjsexecutorlib.core.executor;

import android.webkit.ValueCallback;

import com.landeto.probedecklib.control.probe.fillin.FillInAnswerSubmitter;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;

import kotlin.coroutines.SafeContinuation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ValueCallback class for several uses; callbackKind decides how the value is handled and what
 * type target must be.
 */
public final class JsValueCallback implements ValueCallback {
    public final int callbackKind;
    public final Object target;

    public JsValueCallback(Object obj, int i) {
        this.callbackKind = i;
        this.target = obj;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        int i = this.callbackKind;
        Object obj2 = this.target;
        switch (i) {
            // Kinds 0 to 2 resume a suspended coroutine with the received value; kind 2 requires a
            // String.
            case 0:
                ((SafeContinuation) obj2).resumeWith(obj);
                return;
            case 1:
                ((SafeContinuation) obj2).resumeWith(obj);
                return;
            case 2:
                String str = (String) obj;
                ((SafeContinuation) obj2).resumeWith(str);
                return;
            // Any other kind expects a JSON array of id/value objects and submits an id-to-value
            // map, e.g. [{"id":"a","value":"1"}] gives {a=1}.
            default:
                String str2 = (String) obj;
                FillInAnswerSubmitter fillInAnswerSubmitter = (FillInAnswerSubmitter) obj2;
                try {
                    JSONArray jSONArray = new JSONArray(str2);
                    HashMap hashMap = new HashMap();
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i2);
                        hashMap.put(jSONObject.getString("id"), jSONObject.getString("value"));
                    }
                    fillInAnswerSubmitter.submitAnswers(hashMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fillInAnswerSubmitter.submitAnswers(new HashMap());
                    return;
                }
                LogInstrumentation.d("ProbeCardAnswers_Fill", str2);
                return;
        }
    }
}
