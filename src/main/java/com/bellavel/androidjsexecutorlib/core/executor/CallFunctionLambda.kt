package com.bellavel.androidjsexecutorlib.core.executor

import kotlin.jvm.internal.Ref
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * Fields are untyped and each caseIndex casts them to its own types, so a caseIndex that doesn't
 * match the arguments fails with ClassCastException. Only case 0 (a script function call on the
 * executor) is handled; any other caseIndex throws.
 */
class CallFunctionLambda(
    private val holder: Any,
    private val owner: Any,
    private val function: Any,
    private val args: Any,
    private val scope: Any,
    private val caseIndex: Int,
) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                val container = (owner as AbstractJsExecutor).getExecutor().container
                val scopeObj = scope as Scriptable
                val ref = holder as Ref.ObjectRef<Any?>
                // The call's result leaves only through this shared ref, which the caller reads
                // after invoke returns.
                ref.element = container.callJavascriptFunction(function as Function, (args as Array<Any?>), scopeObj)
            }
            else -> throw IllegalArgumentException("Unknown caseIndex $caseIndex")
        }
    }
}
