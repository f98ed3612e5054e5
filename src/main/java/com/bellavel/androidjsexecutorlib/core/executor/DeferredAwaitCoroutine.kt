package com.bellavel.androidjsexecutorlib.core.executor

import kotlinx.coroutines.Deferred

/**
 * Suspends until [deferred] has completed, discarding its value.
 */
private suspend fun deferredAwaitCoroutine(deferred: Deferred<*>) {
    // await rethrows the deferred's exception if it failed or was cancelled.
    deferred.await()
}
