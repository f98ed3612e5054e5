package com.landeto.sync.persistence

import com.landeto.sync.util.SyncableDataSerializer
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The payload of a [SyncableValue]: a JSON object or a plain string. Two payloads are equal when
 * they hold the same content.
 */
@Serializable(with = SyncableDataSerializer::class)
sealed class SyncableData

class JSONSyncableData(val data: JSONObject) : SyncableData() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JSONSyncableData) return false
        return jsonEquals(data, other.data)
    }

    // Built from the sorted keys, so objects that are equal whatever their key order hash alike.
    override fun hashCode(): Int = jsonHash(data)

    override fun toString(): String = data.toString()
}

class StringSyncableData(val data: String) : SyncableData() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringSyncableData) return false
        return data == other.data
    }

    override fun hashCode(): Int = data.hashCode()

    override fun toString(): String = data
}

/**
 * Compares JSON content: objects by their keys and values in any key order, arrays element by
 * element, numbers by value.
 */
private fun jsonEquals(a: Any?, b: Any?): Boolean {
    return when {
        a is JSONObject && b is JSONObject -> {
            val keys = a.keys().asSequence().toSet()
            keys == b.keys().asSequence().toSet() && keys.all { jsonEquals(a.opt(it), b.opt(it)) }
        }
        a is JSONArray && b is JSONArray ->
            a.length() == b.length() && (0 until a.length()).all { jsonEquals(a.opt(it), b.opt(it)) }
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        a == null || a == JSONObject.NULL -> b == null || b == JSONObject.NULL
        else -> a == b
    }
}

private fun jsonHash(value: Any?): Int {
    return when (value) {
        is JSONObject -> value.keys().asSequence().sorted()
            .fold(1) { hash, key -> 31 * hash + key.hashCode() * 17 + jsonHash(value.opt(key)) }
        is JSONArray -> (0 until value.length()).fold(1) { hash, i -> 31 * hash + jsonHash(value.opt(i)) }
        is Number -> value.toDouble().hashCode()
        null, JSONObject.NULL -> 0
        else -> value.hashCode()
    }
}
