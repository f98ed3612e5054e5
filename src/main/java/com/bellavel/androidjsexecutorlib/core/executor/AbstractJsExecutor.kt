package com.bellavel.androidjsexecutorlib.core.executor

import android.os.Handler
import android.os.HandlerThread
import android.webkit.ValueCallback
import com.bellavel.androidjsexecutorlib.core.scriptable.ScriptableCallInvoker
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * Abstract base class for JavaScript execution environments.
 * Manages a dedicated background thread on which script execution requests are performed.
 */
abstract class AbstractJsExecutor(provider: JsExecutorProvider): ScriptableCallInvoker {
    /**
     * Created and started once in init. Every engine call below runs on this thread's looper, one
     * at a time, in the order it was posted.
     */
    private val thread: HandlerThread
    private val threadHandler: Handler
    private val dispatcher: ExecutorCoroutineDispatcher
    private lateinit var executor: ScriptExecutor

    init {
        dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        // Named after the concrete subclass, e.g. a subclass called FooExecutor gives a thread
        // named "FooExecutor".
        thread = HandlerThread(this::class.java.simpleName)
        thread.start()
        threadHandler = Handler(thread.looper)
        // The executor is created on the engine thread, not on the constructing thread. The
        // handler runs posts in order, so every block posted after this one sees it assigned.
        threadHandler.post {
            initExecutor(provider)
        }
    }

    private fun initExecutor(provider: JsExecutorProvider) {
        executor = provider.getJSExecutor()
    }

    /**
     * For internal calls
     */
    fun getExecutor(): ScriptExecutor {
        // The lateinit property throws UninitializedPropertyAccessException if read before the
        // posted initExecutor has run.
        return executor
    }

    /**
     * Post block to the javascript engine thread
     */
    fun performOnThread(action: () -> Unit) {
        threadHandler.post {
            action()
        }
    }

    /**
     * Suspends until the given block has run on the javascript engine thread.
     */
    internal suspend fun performOnThreadCoroutine(action: () -> Unit) {
        // Resumes only after action has returned on the engine thread, so its side effects are
        // visible to the resumed caller.
        // A failing action resumes the caller with its exception instead of leaving it waiting.
        suspendCoroutine<Unit> { continuation ->
            performOnThread {
                continuation.resumeWith(runCatching { action() })
            }
        }
    }

    /**
     * Invokes a JavaScript function synchronously.
     */
    fun callJavaScriptFunction(functionName: String, parameters: Array<Any?>): Any? {
        var result: Any? = null

        // Blocks the calling thread in runBlocking until the engine thread has run the call and
        // delivered the result.
        val deferred = GlobalScope.async {
            callJavaScriptFunctionCoroutine(functionName, parameters)
        }
        runBlocking {
            result = deferred.await()
        }

        return result
    }

    /**
     * Invokes a JavaScript function asynchronously
     */
    fun callJavaScriptFunctionAsync(functionName: String, parameters: Array<Any?>, onComplete: ValueCallback<Any?>){
        performOnThread{
            // Runs on the engine thread, so onComplete is also invoked there, not on the caller's
            // thread.
            val result = getExecutor().callJavascriptFunction(functionName, parameters)
            // Invoke the callback with the result
            onComplete.onReceiveValue(result)
        }
    }

    /**
     * Coroutine based implementation for calling a JavaScript function
     */
    suspend fun callJavaScriptFunctionCoroutine(functionName: String, parameters: Array<Any?> = arrayOf()): Any? {
        // The continuation is resumed from the engine thread by the callback.
        return suspendCoroutine { continuation ->
            callJavaScriptFunctionAsync(
                functionName,
                parameters,
                ValueCallback { onComplete ->
                    // Resume coroutine with the result
                    continuation.resume(onComplete)
                })
        }
    }

    /**
     * Overloaded convenience function to call a JavaScript function without parameters asynchronously
     */
    fun callJavaScriptFunctionAsync(functionName: String, onComplete: ValueCallback<Any?>){
        callJavaScriptFunctionAsync(functionName, arrayOf(), onComplete)
    }

    /**
     * Overloaded convenience function to call a JavaScript function without parameters synchronously
     */
    fun callJavaScriptFunction(functionName: String): Any?{
        return callJavaScriptFunction(functionName, arrayOf())
    }

    override fun callFunction(function: Function, arguments: Array<Any?>, scriptable: Scriptable): Any? {
        var result: Any? = null
        val deferred = GlobalScope.async {
            performOnThreadCoroutine {
                // Context.getCurrentContext() is bound to the current thread, so the call must run
                // on the engine thread. result is written there.
                result = function.call(Context.getCurrentContext(), scriptable, scriptable, arguments)
            }
        }
        runBlocking {
            deferred.await()
        }

        // Read only after await has returned, so the engine-thread assignment has already
        // happened.
        return result
    }

    /**
     * Evaluates a JavaScript string synchronously and returns the result.
     */
    @Throws(InterruptedException::class)
    fun evaluateScript(javascript: String): Any? {
        var result: Any? = null
        val deferred = GlobalScope.async {
            evaluateScriptCoroutine(javascript)
        }
        runBlocking {
            result = deferred.await()
        }

        return result
    }

    /**
     * Evaluates a JavaScript string asynchronously and calls onComplete with the result.
     */
    fun evaluateScriptAsync(javascript: String, onComplete: ValueCallback<Any?>){
        performOnThread {
            val result = getExecutor().evaluateScript(javascript)
            // Invoke the callback with the result
            onComplete.onReceiveValue(result)
        }
    }

    /**
     * Coroutine based implementation for evaluating a JavaScript string
     */
    internal suspend fun evaluateScriptCoroutine(javascript: String): Any? {
        return suspendCoroutine { continuation ->
            evaluateScriptAsync(javascript, ValueCallback { value ->
                continuation.resume(value)
            })
        }
    }

    /**
     * Converts a JavaScript result to a string synchronously.
     */
    @Throws(InterruptedException::class)
    fun jsResultToString(jsResult: Any): String? {
        // Same blocking pattern as evaluateScript: the caller waits until the engine thread has
        // produced the text.
        var result: String? = null
        val deferred = GlobalScope.async {
            jsResultToStringCoroutine(jsResult)
        }
        runBlocking {
            result = deferred.await()
        }

        return result
    }

    /**
     * Converts a JavaScript result to a string asynchronously and calls onComplete with the result.
     */
    fun jsResultToStringAsync(jsResult: Any, onComplete: ValueCallback<String>){
        performOnThread {
            val result = getExecutor().container.stringify(jsResult)
            // Invoke the callback with the result
            onComplete.onReceiveValue(result)
        }
    }

    /**
     * Coroutine based implementation for converting a JavaScript result to a string
     */
    internal suspend fun jsResultToStringCoroutine(jsResult: Any): String? {
        return suspendCoroutine { continuation ->
            jsResultToStringAsync(jsResult, ValueCallback { value ->
                continuation.resume(value)
            })
        }
    }
}
