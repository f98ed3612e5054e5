package com.bellavel.androidjsexecutorlib.core.scriptable

import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.UniqueTag

/**
 * This class delegates a set of low level functions on objects which hold a [Scriptable].
 * Instead of each class implementing the calls again in its own, this class does it once and can
 * simply be composed in as needed.
 */
abstract class JsFunctionCaller(
    val scriptable: Scriptable,
    private val executor: ScriptableCallInvoker
) {

    /**
     * Calls a double value function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callDoubleJSFunction(functionName: String, arguments: Array<Any?>): Double? {
        // Parsing the result's text accepts any value that prints as a number. For example, the
        // string "42" gives 42.0, and non-numeric text gives null.
        val result = callJSFunction(functionName, arguments)
        return result?.toString()?.toDoubleOrNull()
    }

    /**
     * Calls an int value function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callIntJSFunction(functionName: String, arguments: Array<Any?>): Int? {
        // toInt truncates toward zero and clamps: 2.9 gives 2, -2.9 gives -2, NaN gives 0, and
        // 1e12 gives Int.MAX_VALUE.
        return callDoubleJSFunction(functionName, arguments)?.toInt()
    }

    /**
     * Calls a function from the scriptable and returns the result.
     */
    fun callJSFunction(functionName: String, arguments: Array<Any?>): Any? {
        // A missing function returns null without reaching the executor, so callers cannot tell it
        // apart from a function that returned null.
        val func = getFunction(functionName) ?: return null
        return executor.callFunction(func, arguments, scriptable)
    }

    /**
     * Calls a function which returns an array of type String from the scriptable.
     */
    fun callStringArrayJSFunction(functionName: String, arguments: Array<Any?>): Array<String>? {
        // Any result that is not a NativeArray gives null, including an empty or missing function.
        val result = callJSFunction(functionName, arguments) as? NativeArray
        return result?.toArray()?.map { it.toString() }?.toTypedArray()
    }

    /**
     * Calls a string returning function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callStringJSFunction(functionName: String, arguments: Array<Any?>): String? {
        val result = callJSFunction(functionName, arguments)
        // No conversion is done. A number or other non-String result gives null rather than its
        // text.
        return result as? String
    }

    /**
     * Calls a string returning function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callStringJSFunction(functionName: String): String? {
        return callStringJSFunction(functionName, arrayOf())
    }

    /**
     * Calls a double value returning function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callDoubleJSFunction(functionName: String): Double? {
        return callDoubleJSFunction(functionName, arrayOf())
    }

    /**
     * Calls an int value returning function from the scriptable and returns the result.
     * Method will always return 'null' is there is no result.
     */
    fun callIntJSFunction(functionName: String): Int? {
        return callIntJSFunction(functionName, arrayOf())
    }

    /**
     * Calls a function from the scriptable and returns the result.
     */
    fun callJSFunction(functionName: String): Any? {
        return callJSFunction(functionName, arrayOf())
    }

    /**
     * Calls a function which returns an array of type String from the scriptable.
     */
    fun callStringArrayJSFunction(functionName: String): Array<String>? {
        return callStringArrayJSFunction(functionName, arrayOf())
    }

    /**
     * Calls a boolean returning function from the scriptable and returns the result.
     * Method will always return 'null' is there is no boolean result.
     */
    fun callBooleanJSFunction(functionName: String): Boolean? {
        // Only a real Boolean counts. Truthy values such as 1 or "yes" give null.
        return callJSFunction(functionName) as? Boolean
    }

    /**
     * Tries to find a function (by the given name) on the scriptable.
     */
    fun getFunction(functionName: String): Function? {
        // The prototype is searched first. The object's own property is read only when the
        // prototype has no entry by that name.
        var jsFunction = scriptable.prototype.get(functionName, scriptable)
        if (jsFunction == UniqueTag.NOT_FOUND){
            jsFunction = scriptable.get(functionName, scriptable)
        }

        // Anything that is not callable, including NOT_FOUND, gives null.
        return jsFunction as? Function
    }
}
