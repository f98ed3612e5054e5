/*
 * Returns the nested array at the index, or a new empty JSONArray when org.json throws
 * JSONException.
 */
package com.landeto.smartfactory.engine.quicktables

import org.json.JSONArray
import org.json.JSONException

fun JSONArray.getJSONArrayOrEmpty(index: Int): JSONArray {
    return try {
        getJSONArray(index)
    } catch (e: JSONException) {
        JSONArray()
    }
}
