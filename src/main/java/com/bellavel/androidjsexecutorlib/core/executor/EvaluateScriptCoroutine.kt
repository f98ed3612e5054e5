package com.bellavel.androidjsexecutorlib.core.executor

/**
 * Evaluates [script] through [host] and returns its result.
 */
private suspend fun evaluateScriptCoroutine(host: AbstractJsExecutor, script: String): Any? {
    // Any exception thrown during evaluation propagates to this caller.
    return host.evaluateScriptCoroutine(script)
}
