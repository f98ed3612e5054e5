package com.landeto.sync.persistence

import com.landeto.sync.util.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a value that can be synced.
 */
@Serializable
class SyncableValue(
    /**
     * The (locally generated) id of the value. Any syncable data should include
     * this id in order to match the originating syncable on another device.
     */
    val id: String,

    /**
     * The (optional) secondary id of this value.
     */
    val secondaryId: String?,

    /**
     * The data represented by this syncable value.
     */
    private val syncableData: SyncableData,

    /**
     * The date when this syncable value was last modified.
     */
    @Serializable(with = DateSerializer::class)
    val modificationDate: Date,
) {
    /**
     * Returns a copy of this value based on the given data, with the modification date defaulting to now.
     */
    fun byUpdatingData(data: SyncableData, modificationDate: Date = Date()): SyncableValue {
        // Keeps id and secondaryId, so the copy still matches the same item in operation lists.
        return SyncableValue(this.id, this.secondaryId, data, modificationDate)
    }

    /**
     * Returns a copy of the data represented by this syncable value.
     */
    fun getDataCopy(): SyncableData {
        // JSON is deep-copied so callers cannot change the stored object; strings are immutable,
        // so wrapping the same string suffices.
        return when (syncableData) {
            is JSONSyncableData -> JSONSyncableData(syncableData.data.deepCopy)
            is StringSyncableData -> StringSyncableData(syncableData.data)
        }
    }

    /**
     * Returns a boolean indicating whether this value was modified more recently than the given value.
     */
    fun isNewerThan(other: SyncableValue): Boolean = this.modificationDate.after(other.modificationDate)

    // Equality only considers the id and the data
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SyncableValue

        // modificationDate and secondaryId are left out, so two versions with equal data but
        // different dates compare equal.
        if (id != other.id) return false
        if (syncableData != other.syncableData) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal values get equal hashes.
        var result = id.hashCode()
        result = 31 * result + syncableData.hashCode()
        return result
    }
}

val JSONObject.deepCopy: JSONObject
    get() {
        val instance = JSONObject()
        // Nested objects and arrays are copied recursively; other values such as strings and
        // numbers are shared.
        keys().forEach { key ->
            when (val value = get(key)) {
                is JSONObject -> instance.put(key, value.deepCopy)
                is JSONArray -> instance.put(key, value.deepCopy)
                else -> instance.put(key, value)
            }
        }
        return instance
    }

val JSONArray.deepCopy: JSONArray
    get() {
        val instance = JSONArray()
        // Appends in index order, so element positions match the source.
        repeat(length()) { i ->
            when (val value = get(i)) {
                is JSONObject -> instance.put(value.deepCopy)
                is JSONArray -> instance.put(value.deepCopy)
                else -> instance.put(value)
            }
        }
        return instance
    }
