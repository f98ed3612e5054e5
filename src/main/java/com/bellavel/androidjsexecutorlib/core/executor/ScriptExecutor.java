package com.bellavel.androidjsexecutorlib.core.executor;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import com.bellavel.androidjsexecutorlib.core.JsContainer;

/**
 * Owns one JsContainer; loaded scripts define globals that later calls look up by name.
 */
public abstract class ScriptExecutor {
    private static final String TAG = "JSExecutor";
    private final int MAX_LOG_LENGTH = 4000;
    private final JsContainer container;

    public ScriptExecutor(String str) {
        this.container = new JsContainer(str);
    }

    public Object callJavascriptFunction(String str) {
        return callJavascriptFunction(str, new Object[0]);
    }

    /**
     * Returns null when the path does not lead to a function or the call throws; the exception is
     * only printed.
     */
    public Object callJavascriptFunction(String str, Object[] objArr) {
        JsContainer jsContainer = this.container;
        Function function = null;
        Object obj = jsContainer.scope;
        // Walk a dotted path such as "a.b.fn" down from the global scope.
        for (String str2 : str.split("\\.")) {
            // After a segment is not found, the rest of the path is skipped and the lookup fails.
            if (obj != Scriptable.NOT_FOUND && (obj instanceof Scriptable)) {
                obj = ((Scriptable) obj).get(str2, (Scriptable) obj);
            }
        }
        if (obj instanceof Function) {
            function = (Function) obj;
        }
        if (function != null) {
            try {
                JsContainer jsContainer1 = this.container;
                return jsContainer1.callJavascriptFunction(function, objArr, jsContainer1.scope);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String evaluateScript(String str) {
        JsContainer jsContainer = this.container;
        // Errors report this source name, with line numbering starting at 0.
        Object evaluateString = jsContainer.context.evaluateString(jsContainer.scope, str, jsContainer.sourceName, 0, null);
        return jsContainer.stringify(evaluateString);
    }

    public JsContainer getContainer() {
        return this.container;
    }

    /**
     * Evaluates only for side effects and discards the result; evaluateScript returns it as a
     * string.
     */
    public void loadJavaScript(String str) {
        JsContainer jsContainer = this.container;
        jsContainer.context.evaluateString(jsContainer.scope, str, jsContainer.sourceName, 0, null);
    }
}
