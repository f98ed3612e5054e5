package com.bellavel.androidjsexecutorlib.core.executor

import com.google.android.gms.measurement.internal.L1
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.W
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.t
import kotlin.reflect.jvm.internal.impl.types.P
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * Fields are untyped and each caseIndex casts them to its own types, so a caseIndex that doesn't
 * match the arguments fails with ClassCastException.
 */
class CallFunctionLambda(
    private val holder: Any,
    private val owner: Any,
    private val function: Any,
    private val args: Any,
    private val scope: Any,
    private val caseIndex: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                val container = (owner as AbstractJsExecutor).executor.container
                val scopeObj = scope as Scriptable
                val ref = holder as Ref.ObjectRef<Any?>
                // The call's result leaves only through this shared ref, which the caller reads
                // after invoke returns.
                ref.element = container.invokeFunction(function as Function, (args as Array<Any?>), scopeObj)
                return Unit
            }
            else -> {
                return ((holder as L1).A as com.google.crypto.tink.integration.android.d)
                    .Q0((owner as W), kotlin.reflect.jvm.internal.impl.load.java.lazy.types.a.a(kotlin.reflect.jvm.internal.impl.load.java.lazy.types.a.a((function as kotlin.reflect.jvm.internal.impl.load.java.lazy.types.a), 0, false, null, (args as P).a()?.i(), 31), 0, (scope as t).d(), null, null, 59))
            }
        }
    }
}
