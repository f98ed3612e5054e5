package com.bellavel.androidjsexecutorlib.core.executor

import kotlin.jvm.internal.Ref
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * Calls [function] on the executor's thread and stores its return value in [result].
 */
private suspend fun performOnThreadCoroutine(host: AbstractJsExecutor, result: Ref.ObjectRef<Any?>, function: Function, args: Array<Any>, scope: Scriptable) {
    // Case 0 makes the lambda write the function's return value into result.
    host.performOnThreadCoroutine(CallFunctionLambda(result, host, function, args, scope, 0))
}
