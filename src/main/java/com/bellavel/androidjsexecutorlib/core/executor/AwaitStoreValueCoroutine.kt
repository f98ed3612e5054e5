package com.bellavel.androidjsexecutorlib.core.executor

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

/**
 * Waits for [deferred] and stores its value in [holder].
 */
private suspend fun awaitStoreValueCoroutine(holder: Ref.ObjectRef<Any?>, deferred: Deferred<*>) {
    // If await throws, the assignment never runs and holder keeps its earlier value.
    holder.element = deferred.await()
}
