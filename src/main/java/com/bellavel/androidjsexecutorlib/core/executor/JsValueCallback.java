/*
 * Receives a WebView JavaScript result and routes it by callbackKind: kinds 0 to 2 resume a
 * coroutine continuation held in target, and any other kind parses the result as a JSON array of
 * answers and submits them to a FillInAnswerSubmitter.
 */
package com.bellavel.androidjsexecutorlib.core.executor;

import android.webkit.ValueCallback;

import com.landeto.probedecklib.control.probe.fillin.FillInAnswerSubmitter;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;

import kotlin.coroutines.SafeContinuation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsValueCallback implements ValueCallback {
    public final int callbackKind;
    /**
     * Its type must match callbackKind, a SafeContinuation for kinds 0 to 2 and a
     * FillInAnswerSubmitter otherwise, or the cast fails.
     */
    public final Object target;

    public JsValueCallback(Object target, int callbackKind) {
        this.callbackKind = callbackKind;
        this.target = target;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        switch (callbackKind) {
            case 0:
                ((SafeContinuation) target).resumeWith(value);
                return;
            case 1:
                ((SafeContinuation) target).resumeWith(value);
                return;
            case 2:
                ((SafeContinuation) target).resumeWith((String) value);
                return;
            default:
                String json = (String) value;
                FillInAnswerSubmitter fillInAnswerSubmitter = (FillInAnswerSubmitter) target;
                try {
                    // Each entry needs string id and value fields: [{"id":"q1","value":"7"}] gives
                    // {q1=7}, and a repeated id keeps its last value.
                    JSONArray entries = new JSONArray(json);
                    HashMap answers = new HashMap();
                    for (int index = 0; index < entries.length(); index++) {
                        JSONObject entry = entries.getJSONObject(index);
                        answers.put(entry.getString("id"), entry.getString("value"));
                    }
                    fillInAnswerSubmitter.submitAnswers(answers);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry discards answers already read; the submitter still gets
                    // one empty map and nothing is logged.
                    fillInAnswerSubmitter.submitAnswers(new HashMap());
                    return;
                }
                LogInstrumentation.d("ProbeCardAnswers_Fill", json);
                return;
        }
    }
}
