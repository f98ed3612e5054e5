package com.bellavel.androidjsexecutorlib.core.executor

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

/**
 * Waits for [deferred] and stores its value in [holder].
 */
private suspend fun awaitStoreOutputCoroutine(holder: Ref.ObjectRef<Any?>, deferred: Deferred<*>) {
    // The assignment runs only after await returns, so a failure leaves holder unchanged.
    holder.element = deferred.await()
}
