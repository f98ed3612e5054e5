package com.bellavel.androidjsexecutorlib.core.scriptable;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Lets a caller decide how a JavaScript function is called with given arguments and a scriptable.
 */
public interface ScriptableCallInvoker {
    public Object callFunction(Function function, Object[] objArr, Scriptable scriptable);
}
