package com.landeto.ePubReader.android.viewRenderer.utils

import org.json.JSONArray
import org.json.JSONObject

/** Builds JavaScript statements that call page functions. */
object JavaScriptCalls {

    /**
     * "name(arg1,arg2);" with each argument written as a JavaScript literal: strings quoted and
     * escaped, maps and collections as JSON, numbers and booleans as they are, null as null.
     */
    @JvmStatic
    fun buildCall(functionName: String, vararg args: Any?): String =
        args.joinToString(separator = ",", prefix = "$functionName(", postfix = ");") { literal(it) }

    private fun literal(value: Any?): String = when (value) {
        null -> "null"
        is Number, is Boolean -> value.toString()
        is JSONObject, is JSONArray -> value.toString()
        is Map<*, *> -> JSONObject(value).toString()
        is Collection<*> -> JSONArray(value).toString()
        else -> JSONObject.quote(value.toString())
    }
}
