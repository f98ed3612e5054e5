/*
 * Passes JavaScript strings to registered JsExecutor2 instances. Executors added with a window id
 * are kept one per id, and those added without one are kept in a set. executeJS posts each call to
 * the main looper: it reaches the executor under the given id, or every unkeyed executor when the
 * id is null. hasObserverForWindowId lets a subclass check that a window is its own before
 * answering it.
 */
package com.landeto.ePubReader.android.annotations.dataMgr

import android.os.Handler
import android.os.Looper

import com.landeto.ePubReader.android.viewRenderer.utils.JsExecutor2

abstract class JSExecutableDataMgr() {
  private val keyedJsExecutors: MutableMap<String, JsExecutor2> = LinkedHashMap()
  private val unkeyedJsExecutors: MutableSet<JsExecutor2> = LinkedHashSet()

  fun addJsExecutor(windowId: String?, executor: JsExecutor2) {
    if (windowId != null) {
      // A second executor added under the same window id replaces the first.
      keyedJsExecutors[windowId] = executor
    } else {
      unkeyedJsExecutors.add(executor)
    }
  }

  fun removeJsExecutor(executor: JsExecutor2) {
    unkeyedJsExecutors.remove(executor)

    val key = keyedJsExecutors.entries.find { it.value == executor }?.key
    key?.let {
      keyedJsExecutors.remove(it)
    }
  }

  fun clearObservers() {
    unkeyedJsExecutors.clear()
    keyedJsExecutors.clear()
  }

  /** The window ids executors are registered under. */
  protected val windowIds: List<String>
    get() = keyedJsExecutors.keys.toList()

  fun hasObserverForWindowId(windowId: String?): Boolean =
    when {
      // A null id counts as handled whenever any unkeyed executor is registered.
      windowId == null -> unkeyedJsExecutors.isNotEmpty()
      else -> keyedJsExecutors.containsKey(windowId)
    }

  fun executeJS(jsToBeExecuted: String, windowId: String?) {
    // executors are always invoked on the main thread
    Handler(Looper.getMainLooper()).post {
      windowId?.let {
        keyedJsExecutors.filter { (key, _) ->
          key == windowId
        }.values.forEach { executor ->
          executor.executeJS(jsToBeExecuted, windowId)
        }
      } ?: run {
        unkeyedJsExecutors.forEach { executor ->
          executor.executeJS(jsToBeExecuted, windowId)
        }
      }
    }
  }
}
