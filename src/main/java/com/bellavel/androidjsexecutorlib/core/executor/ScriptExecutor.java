/*
 * Owns a single JsContainer whose global scope is shared by three entry points: loadJavaScript
 * evaluates code for its definitions, evaluateScript also returns the result as a string, and
 * callJavascriptFunction looks a function up by dotted path and calls it. A function is only found
 * after the script defining it has been loaded.
 */
package com.bellavel.androidjsexecutorlib.core.executor;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import com.bellavel.androidjsexecutorlib.core.JsContainer;

public abstract class ScriptExecutor {
    private static final String TAG = "JSExecutor";
    private final int MAX_LOG_LENGTH = 4000;
    private final JsContainer container;

    public ScriptExecutor(String sourceName) {
        this.container = new JsContainer(sourceName);
    }

    public Object callJavascriptFunction(String path) {
        return callJavascriptFunction(path, new Object[0]);
    }

    public Object callJavascriptFunction(String path, Object[] args) {
        JsContainer jsContainer = this.container;
        Function function = null;
        Object found = jsContainer.scope;
        // Walk a dotted path such as "a.b.fn" down from the global scope.
        for (String segment : path.split("\\.")) {
            // For "a.b.fn" this reads a, then b from a, then fn from b; once a segment yields
            // NOT_FOUND or a non-Scriptable value, later segments are skipped and the result is no
            // Function.
            if (found != Scriptable.NOT_FOUND && (found instanceof Scriptable)) {
                found = ((Scriptable) found).get(segment, (Scriptable) found);
            }
        }
        if (found instanceof Function) {
            function = (Function) found;
        }
        if (function != null) {
            try {
                // The global scope is both scope and this; an exception is printed and gives null,
                // as does a path naming no function.
                return jsContainer.callJavascriptFunction(function, args, jsContainer.scope);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String evaluateScript(String script) {
        JsContainer jsContainer = this.container;
        Object result = jsContainer.context.evaluateString(jsContainer.scope, script, jsContainer.sourceName, 0, null);
        return jsContainer.stringify(result);
    }

    public JsContainer getContainer() {
        return this.container;
    }

    public void loadJavaScript(String script) {
        JsContainer jsContainer = this.container;
        jsContainer.context.evaluateString(jsContainer.scope, script, jsContainer.sourceName, 0, null);
    }
}
