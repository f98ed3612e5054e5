package com.bellavel.androidjsexecutorlib.core.executor

/**
 * Calls a JavaScript function through [host] and returns its result.
 */
private suspend fun callScriptFunctionCoroutine(host: AbstractJsExecutor, script: String, args: Array<Any?>): Any? {
    // Any exception thrown by the host call propagates to this caller.
    return host.callJavaScriptFunctionCoroutine(script, args)
}
