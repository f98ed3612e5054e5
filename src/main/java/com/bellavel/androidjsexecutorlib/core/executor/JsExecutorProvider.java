/*
 * Supplies a ScriptExecutor to code that needs to run JavaScript.
 */
package com.bellavel.androidjsexecutorlib.core.executor;

public interface JsExecutorProvider {
    public ScriptExecutor getJSExecutor();
}
