package com.bellavel.androidjsexecutorlib.core.executor

/**
 * Converts a JavaScript result [value] to a string through [host].
 */
private suspend fun jsResultToStringCoroutine(host: AbstractJsExecutor, value: Any): Any? {
    // The return type is Any?, so callers must cast it to a String themselves.
    return host.jsResultToStringCoroutine(value)
}
